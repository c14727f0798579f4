/*
 * Renders one game as a list row: scores or betting odds, an alarm toggle, TV and radio channels,
 * a time or result block, and both team names with rank, record, logo and favorite marks. For a
 * live football game it also inflates a field view on first need and shows possession markers.
 * setGame stores the game and an optional perspective team, then calls update, which runs the
 * sub-updaters in a fixed order. Each updater looks up its child views by id, so the layout must
 * be inflated before setGame is called. The possession icons and the field view are created once
 * and then reused on every later bind.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.R as LibraryR
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.extensions.color
import com.pelrorex.schedules.library.extensions.formatDate
import com.pelrorex.schedules.library.extensions.formatTime
import com.pelrorex.schedules.library.extensions.themedColor
import com.pelrorex.schedules.library.extensions.themedColorRes
import com.pelrorex.schedules.library.extensions.themedDrawableRes
import com.pelrorex.schedules.library.extensions.isToday
import com.pelrorex.schedules.library.extensions.updateLeftDrawable
import com.pelrorex.schedules.library.extensions.setRelativeSize
import com.pelrorex.schedules.library.extensions.updateRightDrawable
import com.pelrorex.schedules.library.extensions.setSpanImage
import com.pelrorex.schedules.library.extensions.setStyle
import com.pelrorex.schedules.library.extensions.setTypeface
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.ui.GameClickHandler
import com.pelrorex.schedules.library.ui.activities.BaseActivity
import com.pelrorex.schedules.library.ui.game.BaseballFieldView
import com.pelrorex.schedules.library.utils.DisplayUtil
import com.pelrorex.schedules.library.utils.ItemBackgroundFactory
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.chicago.bears.R

class GameView : FrameLayout {
    /**
     * Assigned only by setGame. Calling update or any updater before setGame throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var game: Game
    /**
     * Perspective team. When it is non-null, updateTimeView writes Win/Loss/Tie from this team's
     * side, and updateTeamView leaves the favorite mark off this team.
     */
    private var team: Team? = null
    private var gameId: Int = 0

    /**
     * Stays null until updateFootballStatus inflates the stub. After that the same instance is
     * shown or hidden, because the stub is gone from the hierarchy once inflated.
     */
    private var footballField: FootballFieldView? = null
    private var baseballField: BaseballFieldView? = null

    /**
     * Loaded by getPossessionDrawable the first time each is needed, then reused, so the bounds
     * are set only once.
     */
    private var noPossessionIcon: Drawable? = null
    private var possessionIcon: Drawable? = null

    /**
     * Resource id and resolved color int for the same light/dark pair. Callers take whichever form
     * their API needs through the two getters.
     */
    private val highlightColorRes = themedColorRes(R.color.game_status_highlight_light, R.color.game_status_highlight_dark)
    private val highlightColor = themedColor(R.color.game_status_highlight_light, R.color.game_status_highlight_dark)

    private val liveScoreColor = themedColor(R.color.game_score_in_progress_light, R.color.game_score_in_progress_dark)
    private val scoreColor = themedColor(R.color.game_score_light, R.color.game_score_dark)
    private val recordColor = themedColor(R.color.game_record_light, R.color.game_record_dark)
    /**
     * Same light/dark pair as recordColor, but as a resource id. The span color extension uses it,
     * while setTextColor takes the int form.
     */
    private val recordTextColor = themedColorRes(R.color.game_record_light, R.color.game_record_dark)
    private val rankTextColor = themedColorRes(android.R.color.black, R.color.white)
    private val bottomStatusColor = themedColor(R.color.game_status_bottom_light, R.color.game_status_bottom_dark)

    private val tvIcon = themedDrawableRes(R.drawable.icon_tv_light, R.drawable.icon_tv_dark)
    private val radioIcon = themedDrawableRes(R.drawable.icon_radio_light, R.drawable.icon_radio_dark)

    /**
     * Read once when the view is constructed. Changing showLongTeamNames later does not resize
     * logos in views that already exist.
     */
    private val logoSize = if (Settings.get.showLongTeamNames) LONG_NAME_WIDTH else SHORT_NAME_WIDTH

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun getHighlightColorRes(): Int = highlightColorRes

    fun getHighlightColor(): Int = highlightColor

    /**
     * Returns the cached "possession" or "no possession" drawable and loads it on first use with
     * fixed bounds of 17dp by about 14.67dp (rounded). The dark or light variant of the possession
     * icon is chosen at that first load and kept afterwards, even if the theme reported by Sports
     * changes.
     */
    private fun getPossessionDrawable(possession: Boolean): Drawable? {
        return if (possession) {
            if (possessionIcon != null) {
                possessionIcon
            } else {
                possessionIcon = AppCompatResources.getDrawable(context, when {
                    Sports.isDarkTheme() -> R.drawable.possession_icon
                    else -> R.drawable.possession_icon_light
                })
                possessionIcon?.setBounds(0, 0, DisplayUtil.dpToPx(17), DisplayUtil.dpToPxRounded(14.666666f))
                possessionIcon
            }
        } else {
            if (noPossessionIcon != null) {
                noPossessionIcon
            } else {
                noPossessionIcon = AppCompatResources.getDrawable(context, R.drawable.possession_icon_none)
                noPossessionIcon?.setBounds(0, 0, DisplayUtil.dpToPx(17), DisplayUtil.dpToPxRounded(14.666666f))
                noPossessionIcon
            }
        }
    }

    /**
     * Hides whichever field views have been created. Views still null are skipped by the safe
     * calls.
     */
    private fun hideFieldViews() {
        footballField?.visibility = View.GONE
        baseballField?.visibility = View.GONE
    }

    /**
     * One-time adjustments before any game is bound. The bottom status text is nudged up 4dp and
     * the container gets the game item background. When DisplayUtil.screenWidth is 800 or less,
     * five text views drop to 13sp; this matters because update never resets these text sizes
     * later.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<AppCompatTextView>(LibraryR.id.bottomStatusTextView).translationY = DisplayUtil.dpToPxFloatFromInt(-4)
        findViewById<LinearLayout>(LibraryR.id.container).background = ItemBackgroundFactory.createGameItemDrawable(false)

        if (DisplayUtil.screenWidth <= 800) {
            findViewById<AppCompatTextView>(LibraryR.id.tvTextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            findViewById<AppCompatTextView>(LibraryR.id.radioTextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            findViewById<AppCompatTextView>(LibraryR.id.bottomStatusTextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            findViewById<AppCompatTextView>(LibraryR.id.rightStatusTextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            findViewById<AppCompatTextView>(LibraryR.id.timeView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        }
    }

    /**
     * Entry point for binding. It replaces the game and the perspective team, then redraws every
     * part of the row through update.
     */
    fun setGame(game: Game, team: Team?) {
        this.game = game
        this.team = team
        this.gameId = game.id

        update()
    }

    /**
     * The alarm icon is hidden for games that are complete, have no set time, or are cancelled or
     * postponed. Otherwise the drawable reflects hasGameOrTeamAlarm.
     */
    private fun updateAlarmIcon() {
        if (game.isComplete || game.isTimeTBD || game.isCancelledOrPostponed) {
            findViewById<AppCompatImageView>(LibraryR.id.alarmImageView).visibility = View.GONE
        } else {
            findViewById<AppCompatImageView>(LibraryR.id.alarmImageView).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(LibraryR.id.alarmImageView).setImageDrawable(Util.alarmMenuDrawable(context, game.hasGameOrTeamAlarm))

            // Precondition: the view's context must be a BaseActivity, or this cast throws
            // ClassCastException. A new GameClickHandler is built on each bind, and it serves as
            // both the click and the long-click listener.
            val activity = context as BaseActivity
            val clickHandler = GameClickHandler(game, activity)

            findViewById<AppCompatImageView>(LibraryR.id.alarmImageView).setOnClickListener(clickHandler)
            findViewById<AppCompatImageView>(LibraryR.id.alarmImageView).setOnLongClickListener (clickHandler)
        }
    }

    /**
     * Runs only when the game has football live data and does nothing otherwise. update calls it
     * only for live games, after updateTeamView has already set the name drawables that the
     * possession icons replace here.
     */
    private fun updateFootballStatus() {
        val footballLive = game.footballLive
        if (footballLive != null) {
            // The stub is inflated once. Its margins are set to 6dp on the bottom, left and right
            // before the first bind.
            if (footballField == null) {
                footballField = findViewById<ViewStub>(LibraryR.id.footballFieldStub).inflate() as FootballFieldView
                (footballField!!.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    bottomMargin = DisplayUtil.dpToPx(6)
                    leftMargin = DisplayUtil.dpToPx(6)
                    rightMargin = DisplayUtil.dpToPx(6)
                }
            }

            footballField?.visibility = View.VISIBLE
            // The 28dp value is passed to the field view's bindGame; how it is used there lies
            // outside this class.
            footballField?.bindGame(game, DisplayUtil.dpToPx(28))

            // At halftime or in pregame, the right status shows just that label and the whole
            // bottom status row is hidden. The possession icons are not updated in this branch.
            if (footballLive.isHalftime() || footballLive.isPregameOrWarmup()) {
                findViewById<AppCompatTextView>(LibraryR.id.rightStatusTextView).text = if (footballLive.isHalftime()) "Halftime" else "Pregame"
                findViewById<FrameLayout>(LibraryR.id.bottomStatusLayout).visibility = View.GONE
            } else {
                findViewById<AppCompatTextView>(LibraryR.id.rightStatusTextView).text = footballLive.liveStatus(false)
                findViewById<FrameLayout>(LibraryR.id.bottomStatusLayout).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(LibraryR.id.bottomStatusTextView).visibility = View.VISIBLE

                // Delayed or suspended text is drawn in the highlight color. update resets the
                // color to bottomStatusColor before this runs, so the highlight does not carry
                // over into the next bind.
                if (game.isDelayed || game.isSuspended) {
                    findViewById<AppCompatTextView>(LibraryR.id.bottomStatusTextView).text = getSuspendedOrDelayedText()
                    findViewById<AppCompatTextView>(LibraryR.id.bottomStatusTextView).setTextColor(highlightColor)
                } else {
                    findViewById<AppCompatTextView>(LibraryR.id.bottomStatusTextView).text = footballLive.statusLine1
                }

                // Each side gets either the possession icon or the "none" icon. When logos are
                // shown the logo takes the left slot, so the icon goes to the right of the name;
                // otherwise it goes on the left.
                val homePossession = getPossessionDrawable(footballLive.isHomePossession(game))
                val awayPossession = getPossessionDrawable(footballLive.isAwayPossession(game))
                if (Settings.get.showLogos) {
                    findViewById<TextView>(LibraryR.id.homeNameView).updateRightDrawable(homePossession, true)
                    findViewById<AppCompatTextView>(LibraryR.id.awayNameView).updateRightDrawable(awayPossession, true)
                } else {
                    findViewById<TextView>(LibraryR.id.homeNameView).updateLeftDrawable(homePossession, true)
                    findViewById<AppCompatTextView>(LibraryR.id.awayNameView).updateLeftDrawable(awayPossession, true)
                }
            }
        }
    }

    /**
     * Chooses one of three score-slot modes. Live or complete games show the numeric scores at
     * 18sp, in the live color only while in progress, and hidden when hideScores is true. Upcoming
     * games with odds enabled show the spread or moneyline in the home slot and the total in the
     * away slot at 16sp in the record color. In every other case both slots are hidden.
     */
    private fun updateScores() {
        if (game.isLive || game.isComplete) {
            findViewById<TextView>(LibraryR.id.homeScoreView).text = game.homeScore.toString()
            findViewById<AppCompatTextView>(LibraryR.id.awayScoreView).text = game.awayScore.toString()
            findViewById<AppCompatTextView>(LibraryR.id.awayScoreView).setTextColor(if (game.isLive) liveScoreColor else scoreColor)
            findViewById<TextView>(LibraryR.id.homeScoreView).setTextColor(if (game.isLive) liveScoreColor else scoreColor)
            findViewById<TextView>(LibraryR.id.homeScoreView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            findViewById<AppCompatTextView>(LibraryR.id.awayScoreView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            findViewById<TextView>(LibraryR.id.homeScoreView).visibility = if (game.hideScores()) View.GONE else View.VISIBLE
            findViewById<AppCompatTextView>(LibraryR.id.awayScoreView).visibility = if (game.hideScores()) View.GONE else View.VISIBLE

        } else if (Settings.get.showOdds && game.hasOdds && !game.isCancelledOrPostponed) {
            findViewById<TextView>(LibraryR.id.homeScoreView).text = game.odds?.spreadOrMoneyline
            findViewById<AppCompatTextView>(LibraryR.id.awayScoreView).text = game.odds?.total

            findViewById<TextView>(LibraryR.id.homeScoreView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            findViewById<AppCompatTextView>(LibraryR.id.awayScoreView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

            findViewById<AppCompatTextView>(LibraryR.id.awayScoreView).setTextColor(recordColor)
            findViewById<TextView>(LibraryR.id.homeScoreView).setTextColor(recordColor)
            findViewById<TextView>(LibraryR.id.homeScoreView).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(LibraryR.id.awayScoreView).visibility = View.VISIBLE

        } else {
            findViewById<TextView>(LibraryR.id.homeScoreView).visibility = View.GONE
            findViewById<AppCompatTextView>(LibraryR.id.awayScoreView).visibility = View.GONE
        }

        // The winner's triangle is shown only for finished games with visible scores. For example,
        // a 24–17 home win shows only homeTriangleView. A tie shows neither triangle, since both
        // comparisons are false.
        if (game.isComplete && !game.hideScores()) {
            findViewById<AppCompatImageView>(LibraryR.id.homeTriangleView).visibility = if (game.homeScore > game.awayScore) View.VISIBLE else View.GONE
            findViewById<AppCompatImageView>(LibraryR.id.awayTriangleView).visibility = if (game.homeScore < game.awayScore) View.VISIBLE else View.GONE
        } else {
            findViewById<AppCompatImageView>(LibraryR.id.homeTriangleView).visibility = View.GONE
            findViewById<AppCompatImageView>(LibraryR.id.awayTriangleView).visibility = View.GONE
        }
    }

    /**
     * Joins the away and home probable lines with a bullet when both are non-blank. In every other
     * case it returns the away line as it is.
     */
    private fun getProbablePitchersLine(): CharSequence {
        val awayProbable = game.listPreview?.awayProbable?.probableLine(game.awayTeam) ?: ""
        val homeProbable = game.listPreview?.homeProbable?.probableLine(game.homeTeam) ?: ""
        return when {
            awayProbable.isNotBlank() && homeProbable.isNotBlank() -> SpannableStringBuilder(awayProbable).append("  •  ").append(homeProbable)
            else -> awayProbable
        }
    }

    private fun getSuspendedOrDelayedText(): String {
        // The base text is the live ticker when there is one. Otherwise it falls back to the
        // delayed or suspended status string, with delayed checked first.
        val scoreboard = game.live?.ticker ?: if (game.isDelayed) context.getString(R.string.game_status_delayed) else context.getString(R.string.game_status_suspended)
        // A suspended game with a future start gets a restart note. Today's restart reads "<base>
        // • Restart at <time>"; a restart on another day puts the formatted date before the time
        // instead of "at".
        if (game.isSuspended && game.start.isAfterNow) {
            val sb = StringBuilder()
            if (game.start.isToday()) {
                sb.append("at ")
            } else {
                sb.append(game.start.formatDate()).append(' ')
            }
            sb.append(game.start.formatTime())
            return "$scoreboard • Restart $sb"
        }

        return scoreboard
    }

    /**
     * The channel row appears only for games not finished or cancelled, and only if at least one
     * of TV or radio is both enabled in Settings and non-blank. Each line is hidden or shown on
     * its own.
     */
    private fun updateChannels() {
        val showTv = Settings.get.showTvInGameList && !game.tv.isNullOrBlank()
        val showRadio = Settings.get.showRadioInGameList && !game.radio.isNullOrBlank()
        if (game.isCompleteOrCancelled || (!showTv && !showRadio)) {
            findViewById<LinearLayout>(LibraryR.id.channelLayout).visibility = View.GONE

        } else {
            findViewById<LinearLayout>(LibraryR.id.channelLayout).visibility = View.VISIBLE

            if (showTv) {
                // The leading "a " comes before the channel name, and setSpanImage is applied to
                // the whole spannable with the themed TV icon.
                val shortText = "a ${game.tv}"
                findViewById<AppCompatTextView>(LibraryR.id.tvTextView).text = SpannableString(shortText).also {
                    it.setSpanImage(tvIcon)
                }
                findViewById<AppCompatTextView>(LibraryR.id.tvTextView).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatTextView>(LibraryR.id.tvTextView).visibility = View.GONE
            }

            if (showRadio) {
                val shortText = "a ${game.radio}"
                findViewById<AppCompatTextView>(LibraryR.id.radioTextView).text = SpannableString(shortText).also {
                    it.setSpanImage(radioIcon)
                }
                findViewById<AppCompatTextView>(LibraryR.id.radioTextView).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatTextView>(LibraryR.id.radioTextView).visibility = View.GONE
            }
        }
    }

    /**
     * Hidden while the game is live. Otherwise it builds a multi-line block when a perspective
     * team is set, or a single line (status, "TBD" or start time) when it is not.
     */
    private fun updateTimeView() {
        if (game.isLive) {
            findViewById<AppCompatTextView>(LibraryR.id.timeView).visibility = View.GONE
        } else {
            val sb = SpannableStringBuilder()
            findViewById<AppCompatTextView>(LibraryR.id.timeView).visibility = View.VISIBLE
            if (team != null) {
                val weekDisplay = game.weekDisplay
                if (game.isComplete) {
                    if (!game.hideScores()) {
                        // Result from the perspective team's side. A null winningTeamId counts as
                        // a tie, and a shootout or overtime final gets a prefix, for example "SO
                        // Win" or "OT Loss".
                        val won = game.winningTeamId == team!!.id
                        val tie = game.winningTeamId == null
                        when {
                            game.isFinalShootOut -> sb.append("SO ")
                            game.isFinalOvertime -> sb.append("OT ")
                        }
                        if (tie) {
                            sb.append("Tie")
                        } else {
                            if (won) {
                                sb.append("Win")
                                // Color, medium typeface and the 1.1 relative size all start at
                                // index 0 while the builder holds only the prefix and the result
                                // word. They are applied before the newline and the later lines
                                // are appended.
                                sb.color(R.color.won, 0)
                            } else {
                                sb.append("Loss")
                                sb.color(R.color.lost, 0)
                            }
                        }
                        sb.setTypeface("sans-serif-medium", 0)
                        sb.setRelativeSize(1.1f, 0)
                        sb.append("\n")

                    } else {
                        // With scores hidden, the plain status text takes the place of the
                        // Win/Loss/Tie line.
                        sb.append(game.statusDisplay).append("\n")
                    }

                    // Each branch adds the week line only when it is non-blank, so no empty line
                    // appears in the block.
                    if (weekDisplay.isNotBlank()) sb.append(weekDisplay).append("\n")
                    sb.append(game.start.formatDate())

                } else if (game.isCancelledOrPostponed) {
                    sb.append(game.statusDisplay).append("\n")

                    if (weekDisplay.isNotBlank()) sb.append(weekDisplay).append("\n")
                    sb.append(game.start.formatDate())

                } else if (game.isTimeTBD) {
                    if (weekDisplay.isNotBlank()) sb.append(weekDisplay).append("\n")
                    sb.append(game.start.formatDate()).append("\nTBD")

                } else {
                    if (weekDisplay.isNotBlank()) sb.append(weekDisplay).append("\n")
                    sb.append(game.start.formatDate()).append("\n").append(game.start.formatTime())
                }
            } else if (game.isCompleteOrCancelled) {
                sb.append(game.statusDisplay)

            } else if (game.isTimeTBD) {
                sb.append("TBD")

            } else {
                sb.append(game.start.formatTime())
            }

            findViewById<AppCompatTextView>(LibraryR.id.timeView).text = sb
        }
    }

    /**
     * Order matters. updateTeamView resets each name's left and right drawables, and
     * updateFootballStatus then overwrites one side with the possession icon. Reversing these
     * steps would drop the possession markers.
     */
    fun update() {
        updateScores()
        updateAlarmIcon()
        updateChannels()
        updateTimeView()

        updateTeamView(game.homeTeam, findViewById<TextView>(LibraryR.id.homeNameView))
        updateTeamView(game.awayTeam, findViewById<AppCompatTextView>(LibraryR.id.awayNameView))
        // Resets the bottom status color on every bind, undoing any highlight a previous delayed
        // or suspended game applied.
        findViewById<AppCompatTextView>(LibraryR.id.bottomStatusTextView).setTextColor(bottomStatusColor)

        // Non-live games hide the right status, every field view and the bottom status row. This
        // way no live detail left by an earlier game stays visible.
        if (game.isLive) {
            findViewById<AppCompatTextView>(LibraryR.id.rightStatusTextView).visibility = View.VISIBLE
            updateFootballStatus()

        } else {
            findViewById<AppCompatTextView>(LibraryR.id.rightStatusTextView).visibility = View.GONE
            hideFieldViews()
            findViewById<FrameLayout>(LibraryR.id.bottomStatusLayout).visibility = View.GONE
        }
    }

    /**
     * Builds the name text in this order: a bold rank prefix when the rank is above zero, then the
     * name, then a small light-typeface record unless the game is preseason or scores are hidden.
     * After that it sets the logo on the left and the favorite mark on the right.
     */
    private fun updateTeamView(team: Team?, view: TextView) {
        var shortText: SpannableStringBuilder

        if (team != null) {
            shortText = SpannableStringBuilder()

            // A missing rank becomes 0, which skips the prefix.
            val rank = Sports.rankings().rankFor(team) ?: 0
            if (rank > 0) {
                shortText.append(rank.toString())
                shortText.setStyle(Typeface.BOLD, 0)
                shortText.color(rankTextColor, 0)
                shortText.append(" ")
            }

            if (Settings.get.showLongTeamNames) {
                val fullNameBreak = team.fullNameBreak
                // Long names are appended only when fullNameBreak contains a newline. The 0.7 size
                // then runs from index 0 to the break, so it also covers any rank prefix; maxLines
                // is 2 to fit both lines.
                val breakIndex = fullNameBreak.indexOf("\n")
                if (breakIndex > -1) {
                    shortText.append(team.fullNameBreak)
                    shortText.setRelativeSize(0.7f, 0, breakIndex)
                }
                view.maxLines = 2

            } else {
                shortText.append(team.name)
                view.maxLines = 1
            }

            if (!game.isPreseason) {
                if (!game.hideScores()) {
                    // The +1 skips the separating space. For "Bears" (length 5) the index is 6, so
                    // after appending " 10-7" the size, color and typeface cover only "10-7".
                    val textColorSpanIndex = shortText.length + 1
                    shortText.append(" ").append(team.getRecordForGame(game))
                    shortText.setRelativeSize(0.65f, textColorSpanIndex)
                    shortText.color(recordTextColor, textColorSpanIndex)
                    shortText.setTypeface("sans-serif-light", textColorSpanIndex)
                }
            }

            view.text = shortText
            
            // With logos turned off the drawable is null, and passing null clears any logo left in
            // the left slot.
            var logoDrawable = if (Settings.get.showLogos) team.logoDrawable else null
            if (logoDrawable != null) {
                logoDrawable.setBounds(0, 0, logoSize, logoSize)
            }

            view.updateLeftDrawable(logoDrawable, true)

            var favoritesDrawable: Drawable? = null

            // Favorite teams get the mark, except the perspective team itself, since a team's own
            // schedule would otherwise mark that team in every row.
            if (TeamFavorites.isFavorite(team) && (this.team == null || team.id != this.team!!.id)) {
                favoritesDrawable = AppCompatResources.getDrawable(context, R.drawable.favorite_list)
            }

            if (favoritesDrawable != null) {
                favoritesDrawable.setBounds(0, 0, DisplayUtil.dpToPx(11), DisplayUtil.dpToPx(13))
            }

            view.updateRightDrawable(favoritesDrawable, true)

        } else {
            // A missing team shows "--" with all compound drawables cleared, so nothing from a
            // previous bind stays visible.
            Log.w("GameView", "updateView, team is NULL for game ${game.id}")
            view.text = "--"
            view.setCompoundDrawables(null, null, null, null)
        }
    }

    companion object {
        /**
         * Logo edge lengths of 18dp for short names and 24dp for long names. They are computed
         * once when the companion is first used and are readable through the getters below.
         */
        private val SHORT_NAME_WIDTH = DisplayUtil.dpToPx(18)
        private val LONG_NAME_WIDTH = DisplayUtil.dpToPx(24)

        fun getShortNameWidth(): Int {
            return SHORT_NAME_WIDTH
        }

        fun getLongNameWidth(): Int {
            return LONG_NAME_WIDTH
        }
    }
}

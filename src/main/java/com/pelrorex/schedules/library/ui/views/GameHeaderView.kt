/*
 * Binds a Game into a header with two team columns: names, logos, records or timeouts, scores and
 * a status line, all found among the children by ViewIds. bindGame sets each part in turn from the
 * game's state and the app Settings. It calls updateFootballStatus last, so when football live
 * data exists, its status text, possession icons and timeout text overwrite what the earlier steps
 * wrote into the status and extra views. Many branches set both a shown and a hidden state, so a
 * reused view does not keep an earlier game's visibility, text or click listener.
 */
package com.pelrorex.schedules.library.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.ui.activities.TeamActivity
import com.pelrorex.schedules.library.ui.game.BaseballFieldView
import com.pelrorex.schedules.library.extensions.DateUtils
import com.pelrorex.schedules.library.extensions.animateTextChange
import com.pelrorex.schedules.library.extensions.formatDate
import com.pelrorex.schedules.library.extensions.setRelativeSize
import com.pelrorex.schedules.library.extensions.themedColor
import com.pelrorex.schedules.library.extensions.themedDrawable
import com.pelrorex.scores.football.schedule.chicago.bears.R

class GameHeaderView : FrameLayout {
    @Suppress("unused")
    constructor(context: Context) : super(context)
    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Resolved once when the view is constructed. It is reused for cancelled, postponed, delayed
     * and suspended statuses and for the football ticker.
     */
    private val highlightColor = themedColor(R.color.game_status_highlight_light, R.color.game_status_highlight_dark)

    private val detailLayout: BaseballFieldView? = null

    /**
     * Returns before touching any view when either team is null, which leaves the previous binding
     * on screen. noAnimation only changes how live scores are written.
     */
    fun bindGame(game: Game, noAnimation: Boolean = false) {
        val homeTeam = game.homeTeam ?: return
        val awayTeam = game.awayTeam ?: return

        // With long names, each label becomes two uppercased lines, location over name, and only
        // the location part is drawn at 90% size. For example, a 7-character location gives a span
        // over characters 0 to 7, while the name after the newline keeps full size. maxLines is
        // raised to 2 so the second line is shown.
        if (Settings.get.showLongTeamNames) {
            val awayText =
                awayTeam.location.uppercase() + "\n" + awayTeam.nameModified.uppercase()
            val spannableAwayText = SpannableString(awayText)
            spannableAwayText.setRelativeSize(.9f, 0, awayTeam.location.length)

            val homeText =
                homeTeam.location.uppercase() + "\n" + homeTeam.nameModified.uppercase()
            val spannableHomeText = SpannableString(homeText)
            spannableHomeText.setRelativeSize(.9f, 0, homeTeam.location.length)

            findViewById<TextView>(ViewIds.awayTeamView)?.maxLines = 2
            findViewById<TextView>(ViewIds.homeTeamView)?.maxLines = 2

            findViewById<TextView>(ViewIds.awayTeamView)?.text = spannableAwayText
            findViewById<TextView>(ViewIds.homeTeamView)?.text = spannableHomeText
        } else {
            findViewById<TextView>(ViewIds.awayTeamView)?.text = awayTeam.nameModified
            findViewById<TextView>(ViewIds.homeTeamView)?.text = homeTeam.nameModified
        }

        // A temporary team gets a null listener, which removes one set by an earlier bind, so
        // tapping it opens nothing. Other teams open TeamActivity for their id.
        if (!homeTeam.isTemporary) {
            findViewById<LinearLayout>(ViewIds.homeLayout)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    TeamActivity.start(homeTeam.id, context)
                }
            })
        } else {
            findViewById<LinearLayout>(ViewIds.homeLayout)?.setOnClickListener(null)
        }

        if (!awayTeam.isTemporary) {
            findViewById<LinearLayout>(ViewIds.awayLayout)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    TeamActivity.start(awayTeam.id, context)
                }
            })
        } else {
            findViewById<LinearLayout>(ViewIds.awayLayout)?.setOnClickListener(null)
        }

        // When logos are on, a team whose logoDrawable returns null keeps whatever image and
        // visibility its logo view already had.
        if (Settings.get.showLogos) {
            homeTeam.logoDrawable(true)?.also {
                findViewById<AppCompatImageView>(ViewIds.homeLogoView)?.setImageDrawable(it)
                findViewById<AppCompatImageView>(ViewIds.homeLogoView)?.visibility = View.VISIBLE
            }
            awayTeam.logoDrawable(true)?.also {
                findViewById<AppCompatImageView>(ViewIds.awayLogoView)?.setImageDrawable(it)
                findViewById<AppCompatImageView>(ViewIds.awayLogoView)?.visibility = View.VISIBLE
            }
        } else {
            findViewById<ImageView>(ViewIds.homeLogoView).visibility = View.GONE
            findViewById<ImageView>(ViewIds.awayLogoView).visibility = View.GONE
        }

        // A record is written only when it differs from the text already shown. Preseason hides
        // both extra views, though updateFootballStatus may show them again with timeouts.
        if (!game.isPreseason) {
            if (findViewById<TextView>(ViewIds.homeExtraView)?.text != homeTeam.getRecordForGame(game)) {
                findViewById<TextView>(ViewIds.homeExtraView)?.text = homeTeam.getRecordForGame(game)
            }
            if (findViewById<TextView>(ViewIds.awayExtraView)?.text != awayTeam.getRecordForGame(game)) {
                findViewById<TextView>(ViewIds.awayExtraView)?.text = awayTeam.getRecordForGame(game)
            }
            findViewById<TextView>(ViewIds.homeExtraView)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.awayExtraView)?.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(ViewIds.homeExtraView)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.awayExtraView)?.visibility = View.GONE
        }

        when {
            // isLive is tested before isComplete, so a game that reports both is treated as live.
            game.isLive -> {
                // The animated path sets the score through animateTextChange; noAnimation sets
                // plain text instead.
                if (noAnimation) {
                    findViewById<TextView>(ViewIds.homeScoreView)?.text = game.homeScore.toString()
                } else {
                    findViewById<TextView>(ViewIds.homeScoreView)?.animateTextChange(game.homeScore.toString())
                }

                if (noAnimation) {
                    findViewById<TextView>(ViewIds.awayScoreView)?.text = game.awayScore.toString()
                } else {
                    findViewById<TextView>(ViewIds.awayScoreView)?.animateTextChange(game.awayScore.toString())
                }
                findViewById<TextView>(ViewIds.homeScoreView)?.visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.awayScoreView)?.visibility = View.VISIBLE
            }

            game.isComplete -> {
                findViewById<TextView>(ViewIds.homeScoreView)?.text = game.homeScore.toString()
                findViewById<TextView>(ViewIds.awayScoreView)?.text = game.awayScore.toString()
                findViewById<TextView>(ViewIds.homeScoreView)?.visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.awayScoreView)?.visibility = View.VISIBLE
            }

            else -> {
                // INVISIBLE rather than GONE keeps the score views' space, so the layout does not
                // shift before a game starts.
                findViewById<TextView>(ViewIds.homeScoreView)?.visibility = View.INVISIBLE
                findViewById<TextView>(ViewIds.awayScoreView)?.visibility = View.INVISIBLE
            }
        }

        // update status view
        if (game.isScheduled) {
            // A TBD time shows the date over the word TBD; otherwise DateUtils supplies the full
            // date and time.
            var statusText = if (game.isTimeTBD)
                game.start.formatDate() + "\n" + "TBD"
            else
                DateUtils.formatDateTime(game.start)
            // Only text whose first newline comes after its first space is changed, and then every
            // space becomes a newline: "A B\nTBD" becomes "A\nB\nTBD". Text with no newline gives
            // -1 on the left, so it is never changed.
            if (statusText.indexOf("\n") > statusText.indexOf(" "))
                statusText = statusText.replace(" ", "\n")
            findViewById<TextView>(ViewIds.statusView)?.text = statusText
            findViewById<TextView>(ViewIds.statusView)?.visibility = View.VISIBLE
        } else if (game.isComplete) {
            findViewById<TextView>(ViewIds.statusView)?.text = game.statusDisplay
            findViewById<TextView>(ViewIds.statusView)?.visibility = View.VISIBLE
            hideDetailLayout()
        } else if (game.isCancelledOrPostponed) {
            findViewById<TextView>(ViewIds.statusView)?.text = game.statusDisplay
            findViewById<TextView>(ViewIds.statusView)?.setTextColor(highlightColor)
            findViewById<TextView>(ViewIds.statusView)?.visibility = View.VISIBLE
            hideDetailLayout()
        } else if (game.isDelayed || game.isSuspended) {
            // A non-blank live ticker takes precedence over statusDisplay. A null liveBase counts
            // as blank and falls back to statusDisplay.
            findViewById<TextView>(ViewIds.statusView)?.text = when {
                !game.liveBase?.ticker.isNullOrBlank() -> {
                    game.liveBase?.ticker
                }
                else -> {
                    game.statusDisplay
                }
            }
            findViewById<TextView>(ViewIds.statusView)?.setTextColor(highlightColor)
            findViewById<TextView>(ViewIds.statusView)?.visibility = View.VISIBLE
            hideDetailLayout()
        }

        // Runs after the status chain, so football live data, when present, overrides its text. A
        // game matching none of the status branches keeps the previous status text unless this
        // call replaces it.
        updateFootballStatus(game)
    }

    private fun hideDetailLayout() {
        detailLayout?.visibility = View.GONE
    }

    @SuppressLint("SetTextI18n")
    private fun updateFootballStatus(game: Game) {
        // Does nothing when footballLive is null. Otherwise a blank liveStatus(true) hides the
        // status view, even if a branch above had set it.
        game.footballLive?.also { live ->
            val displayText = live.liveStatus(true)
            findViewById<TextView>(ViewIds.statusView)?.text = displayText
            findViewById<TextView>(ViewIds.statusView)?.visibility =
                if (displayText.isBlank()) View.GONE else View.VISIBLE

            // Looked up on each call. Each score view gets either this drawable or null, and a
            // null clears an icon left by an earlier possession.
            val possessionIcon = themedDrawable(R.drawable.possession_icon_light, R.drawable.possession_icon)

            val homeIcon = if (live.isHomePossession(game)) possessionIcon else null
            val awayIcon = if (live.isAwayPossession(game)) possessionIcon else null

            // The home icon goes in the right slot and the away icon in the left slot, and the
            // other slots are cleared. Intrinsic bounds size each drawable by itself.
            findViewById<TextView>(ViewIds.homeScoreView)?.setCompoundDrawablesWithIntrinsicBounds(
                null, null,
                homeIcon,
                null
            )
            findViewById<TextView>(ViewIds.awayScoreView)?.setCompoundDrawablesWithIntrinsicBounds(
                awayIcon,
                null, null,
                null
            )

            // These overwrite any record text written above with timeouts, and they show both
            // extra views even for preseason games.
            setTimeouts(findViewById(ViewIds.homeExtraView), live.timeOuts?.home)
            setTimeouts(findViewById(ViewIds.awayExtraView), live.timeOuts?.away)
            findViewById<TextView>(ViewIds.awayExtraView)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.homeExtraView)?.visibility = View.VISIBLE

            // A null or blank ticker hides the alert view; otherwise the ticker is shown in the
            // highlight color.
            if (live.ticker.isNullOrBlank()) {
                findViewById<TextView>(ViewIds.gameAlertView)?.visibility = View.GONE
            } else {
                findViewById<TextView>(ViewIds.gameAlertView)?.text = live.ticker
                findViewById<TextView>(ViewIds.gameAlertView)?.setTextColor(highlightColor)
                findViewById<TextView>(ViewIds.gameAlertView)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A null timeout count shows as "TO: 3"; a given value is shown as is, so "1" gives "TO: 1".
     */
    private fun setTimeouts(textView: TextView?, timeouts: String?) {
        textView?.text = "TO: ${timeouts ?: "3"}"
    }
}

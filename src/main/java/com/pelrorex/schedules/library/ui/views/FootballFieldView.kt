/*
 * Draws a football field's drive state: end zones tinted and labelled per team, a possession
 * indicator at the ball, a progress bar across the drive and a first-down line. bindGame reads the
 * field info from the game's live data. bindFieldInfo takes it directly and skips the end zones
 * and the first-down line. Both recompute the yard-to-pixel scale from the screen width, then
 * updateViews hides every marker and shows again only those the data supports.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.football.FootballFieldInfo
import com.pelrorex.schedules.library.utils.DisplayUtil
import com.pelrorex.scores.football.schedule.chicago.bears.R
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

class FootballFieldView : FrameLayout {

    private var game : Game? = null
    private var fieldInfo : FootballFieldInfo? = null
    private var overallWidth : Int = 0
    private var pixelsPerYard : Double = 0.0

    /**
     * True after bindGame and false after bindFieldInfo. Only when it is true are the end zones
     * styled and the first-down line drawn.
     */
    private var fromGame : Boolean = true

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Any later bind replaces both values through updateScale, which uses the screen width instead
     * of the width passed here.
     */
    fun setOverallWidth(width: Int) {
        overallWidth = width - (resources.getDimension(R.dimen.football_field_endzone_width) * 2).toInt()
        pixelsPerYard = overallWidth.toFloat() / 100.0
    }

    fun bindGame(game: Game, additionalWidth: Int = 0) {
        this.game = game
        this.fieldInfo = game.footballLive?.fieldInfo
        this.fromGame = true

        updateScale(additionalWidth)

        updateViews()
    }

    fun bindFieldInfo(fieldInfo: FootballFieldInfo, game: Game) {
        this.game = game
        this.fieldInfo = fieldInfo
        this.fromGame = false

        updateScale(0)
        updateViews()
    }

    private fun updateScale(additionalWidth: Int) {
        val footballEndZone: Float = (context.resources.getDimension(R.dimen.football_field_endzone_width) * 2)

        // For example, a 1080 px screen with 60 px end zones and no extra width gives 960 px of
        // field and 9.6 px per yard.
        overallWidth = DisplayUtil.screenWidth - (footballEndZone.roundToInt() + additionalWidth)
        pixelsPerYard = overallWidth.toFloat() / 100.0
    }

    private fun updateViews() {
        this.findViewById<ImageView>(ViewIds.indicator).visibility = View.GONE
        this.findViewById<View>(ViewIds.driveProgress).visibility = View.GONE
        this.findViewById<View>(ViewIds.firstDownLine).visibility = View.GONE

        // The markers are hidden first so that each early return below leaves them hidden.
        val game = this.game ?: return

        val homeTeam = game.homeTeam ?: return
        val awayTeam = game.awayTeam ?: return

        if (fromGame) {
            findViewById<FrameLayout>(ViewIds.homeEndZone).setBackgroundColor(homeTeam.colorInt)
            findViewById<FrameLayout>(ViewIds.awayEndZone).setBackgroundColor(awayTeam.colorInt)
            // The label is the first three characters, trimmed, so "NY Jets" becomes "NY".
            findViewById<TextView>(ViewIds.homeEndZoneText).text = homeTeam.shortName.substring(0, min(homeTeam.shortName.length, 3)).trim()
            findViewById<TextView>(ViewIds.awayEndZoneText).text = awayTeam.shortName.substring(0, min(awayTeam.shortName.length, 3)).trim()
        }

        if (overallWidth <= 0) {
            overallWidth = DisplayUtil.screenWidth
        }

        val fieldInfo = this.fieldInfo ?: return

        if (fieldInfo.hideField) { return }

        val possessionTeam = fieldInfo.possessionTeam ?: return

        // A touchdown puts the ball at 0. Otherwise a missing yardsFromGoalEnd stops drawing,
        // while a missing yardsFromGoalStart makes the drive zero length.
        val startPos = if (fieldInfo.isTouchdown) 0 else yardsToPixels(fieldInfo.yardsFromGoalEnd) ?: return
        val endPos = yardsToPixels(fieldInfo.yardsFromGoalStart) ?: startPos

        // A touchdown with no separate drive start leaves nothing to draw.
        if (fieldInfo.isTouchdown && endPos == startPos) { return }

        val isHome = possessionTeam.id == game.homeId
        val indicatorWideDown = startPos > endPos

        findViewById<ImageView>(ViewIds.indicator).background = AppCompatResources.getDrawable(context, if (isHome) R.drawable.ic_indicator_left else R.drawable.ic_indicator_right)
        findViewById<View>(ViewIds.driveProgress).background = AppCompatResources.getDrawable(context, if (isHome) R.drawable.field_progress_left else R.drawable.field_progress_right)

        val progressWidth = abs(endPos - startPos)

        // The bar is drawn only when the drive is wider than the indicator. With startPos 240,
        // endPos 384 and a 9 px indicator, the bar starts at 249 and is 135 px wide. When startPos
        // is the larger value, the bar starts at endPos and spans the whole gap.
        if (progressWidth > indicatorWidth) {
            val indicatorLeft =

                    if (indicatorWideDown) {
                        min(startPos, endPos)
                    } else {
                        min(startPos, endPos) + indicatorWidth
                    }

            positionMarker(findViewById<View>(ViewIds.driveProgress), indicatorLeft, isHome)

            findViewById<View>(ViewIds.driveProgress).layoutParams.width =
                    if (indicatorWideDown) progressWidth else progressWidth - indicatorWidth
            findViewById<View>(ViewIds.driveProgress).visibility = View.VISIBLE
        }

        // The indicator ends exactly at startPos.
        positionMarker(findViewById<ImageView>(ViewIds.indicator), startPos - indicatorWidth, isHome)
        findViewById<ImageView>(ViewIds.indicator).visibility = View.VISIBLE

        if (fromGame) {
            // With 10 yards to go at 9.6 px per yard this is 96 px, so a ball at 240 puts the line
            // at 144. The line is skipped for goal-to-go downs or when it would fall before the
            // edge.
            val firstDownStart = ((fieldInfo.yardsToGo ?: 0).toDouble() * pixelsPerYard).toInt()

            if (!fieldInfo.isAndGoal && firstDownStart > 0 && (startPos - firstDownStart >= 0)) {
                positionMarker(findViewById<View>(ViewIds.firstDownLine), startPos - firstDownStart, isHome)
                findViewById<View>(ViewIds.firstDownLine).visibility = View.VISIBLE
            }
        }
    }

    private fun positionMarker(view: View, pos: Int, isHome: Boolean) {
        // The unused margin is reset to 0, so a marker reused after a change of possession does
        // not keep the other side's offset.
        val layoutParams = view.layoutParams as LayoutParams

        layoutParams.leftMargin = if (isHome) pos else 0
        layoutParams.rightMargin = if (isHome) 0 else pos
        layoutParams.gravity = (if (isHome) Gravity.START else Gravity.END) or Gravity.CENTER
    }

    private fun yardsToPixels(yards: Int?) : Int? {
        // Returns the truncated share of overallWidth: 25 yards of a 960 px field give 240 px.
        // Null yards give null.
        return yards?.let { (it / 100f * overallWidth).toInt() }
    }

    companion object {
        /**
         * 3 dp converted to pixels once, when the companion object is initialized.
         */
        private val indicatorWidth: Int = DisplayUtil.dpToPx(3)
    }
}

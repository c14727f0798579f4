/*
 * Renders one play of a drive as a row: clock and quarter on the left, down-and-distance and yard
 * line in the center, then the description, with a themed highlight behind scoring plays.
 * Theme-dependent colors are picked when the view is constructed, and the border paint's color is
 * set in onFinishInflate. bindPlay then fills the texts and background, and onDraw adds a bottom
 * border line under the row.
 */
package com.pelrorex.schedules.library.ui.game

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.SpannableString
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.pelrorex.scores.football.schedule.chicago.bears.R
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.extensions.QuarterText
import com.pelrorex.schedules.library.extensions.color
import com.pelrorex.schedules.library.extensions.themedColor
import com.pelrorex.schedules.library.model.football.FootballPlay

class DrivePlayView : LinearLayout {
    /**
     * Holds a color resource id chosen by theme, unlike scoringColor, which is resolved through
     * themedColor.
     */
    private val secondaryColor = if (Sports.isDarkTheme()) R.color.game_play_secondary_dark else R.color.game_play_secondary_light
    private val scoringColor = themedColor(R.color.score_background_light, R.color.score_background_dark)
    private val borderPaint = Paint()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()
        borderPaint.color = ContextCompat.getColor(SportsApp.instance, if (Sports.isDarkTheme()) R.color.game_border_bottom_dark else R.color.game_border_bottom_light)
    }

    fun bindPlay(play: FootballPlay) {
        val quarterText = play.quarter?.let { QuarterText.format(it) } ?: ""
        // A missing or blank clock shows as "0:00", so the left cell always has a first line.
        val timeText = if (play.time.isNullOrBlank()) "0:00" else play.time

        findViewById<AppCompatTextView>(ViewIds.leftView).text = SpannableString("$timeText\n$quarterText").apply {
            // timeText.length + 1 is the index just past the newline, where the quarter text
            // begins; for "12:34\n2nd" that is 6.
            color(secondaryColor, timeText.length +1)
        }

        val downAndDistance = play.downAndDistance ?: ""
        val yardLine = play.yardLine ?: ""
        findViewById<AppCompatTextView>(ViewIds.centerView).text = SpannableString("$downAndDistance\n$yardLine").apply {
            // Only the down-and-distance line is colored, from 0 to its length, leaving the yard
            // line in the default color.
            color(secondaryColor, 0, downAndDistance.length)
        }

        findViewById<AppCompatTextView>(ViewIds.descriptionView).text = play.description
        // Non-scoring plays reset to transparent so a reused row loses an earlier highlight. A
        // null scoringPlay counts as non-scoring.
        setBackgroundColor(if (play.scoringPlay == true) scoringColor else Color.TRANSPARENT)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The line is drawn at height - 1, the last pixel row inside the view, across the full
        // width.
        canvas.drawLine(0F, height - 1F, width.toFloat(), height - 1F, borderPaint)
    }
}

/*
 * Shows one hockey play: the team as a logo or short name, a description, and a time cell. When
 * there is an event, the description puts the event's text in a medium sans-serif face, and the
 * time cell adds the score on a second line when the play has one. bindPlay first calls bindTeam,
 * then fills the description and time views. Each text view is written on every call, so a reused
 * row shows only this play's text.
 */
package com.pelrorex.schedules.library.ui.game

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.scores.football.schedule.chicago.bears.R
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.extensions.setTypeface
import com.pelrorex.schedules.library.extensions.themedColor
import com.pelrorex.schedules.library.model.Play
import com.pelrorex.schedules.library.model.Settings

class HockeyPlayView : FrameLayout {
    private val scoreBackgroundColor: Int = themedColor(R.color.score_background_light, R.color.score_background_dark)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private fun bindTeam(play: Play) {
        // The name is always set, even when it ends up hidden behind a logo below.
        findViewById<AppCompatTextView>(ViewIds.teamView).text = play.team?.shortName ?: ""

        val logoDrawable = if (Settings.get.showLogos) play.team?.logoDrawable else null
        // Without a logo the previous image is left in place but hidden.
        if (logoDrawable != null) {
            findViewById<AppCompatImageView>(ViewIds.logoView).setImageDrawable(logoDrawable)
        }
        val teamDisplay = logoDrawable == null
        findViewById<AppCompatImageView>(ViewIds.logoView).visibility = if (teamDisplay) View.GONE else View.VISIBLE
        findViewById<AppCompatTextView>(ViewIds.teamView).visibility = if (teamDisplay) View.VISIBLE else View.GONE
    }

    /**
     * Suppresses the lint warning for the concatenated time and score text set below.
     */
    @SuppressLint("SetTextI18n")
    fun bindPlay(play: Play) {
        bindTeam(play)

        play.event?.let {
            findViewById<AppCompatTextView>(ViewIds.descriptionView).text = SpannableString(play.getFullDescription()).apply {
                // The medium typeface covers as many leading characters of the full description as
                // the event text has. For example, a 4-character event styles indices 0 to 3.
                setTypeface("sans-serif-medium", 0, it.length)
            }
        } ?: run {
            findViewById<AppCompatTextView>(ViewIds.descriptionView).text = play.description
        }

        play.score?.let {
            // With a score the cell shows timeDisplay and the score on two lines. Without one it
            // shows play.time instead.
            findViewById<AppCompatTextView>(ViewIds.timeView).text = "${play.timeDisplay}\n${it}"
        } ?: run {
            findViewById<AppCompatTextView>(ViewIds.timeView).text = play.time
        }
    }

    companion object
}

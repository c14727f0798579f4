/*
 * Shows one scoring play as a row with the scoring team as a logo or short name, the score type
 * and the description. bindPlay chooses between logo and name in one step, so exactly one of those
 * two views is visible. It rewrites both texts on every call.
 */
package com.pelrorex.schedules.library.ui.game

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.football.FootballPlay

class FootballScoringPlayView : LinearLayout {
    lateinit var game: Game

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    fun bindPlay(play: FootballPlay) {
        // A logo is used only when the showLogos setting is on and the team has one. Otherwise
        // logoDrawable is null and the name is shown instead.
        val logoDrawable = if (Settings.get.showLogos) play.team?.logoDrawable else null
        // The image is replaced only when there is a logo. When there is none, the old image stays
        // but the view is hidden below.
        logoDrawable?.let { findViewById<AppCompatImageView>(ViewIds.logoView).setImageDrawable(logoDrawable) }
        val teamDisplay = logoDrawable == null
        // With a logo the name text is cleared. Without one it falls back to an empty string when
        // the play has no team.
        findViewById<AppCompatTextView>(ViewIds.teamNameView).text = if (teamDisplay) play.team?.shortName ?: "" else ""
        findViewById<AppCompatTextView>(ViewIds.teamNameView).visibility = if (teamDisplay) View.VISIBLE else View.GONE
        findViewById<AppCompatImageView>(ViewIds.logoView).visibility = if (teamDisplay) View.GONE else View.VISIBLE
        findViewById<AppCompatTextView>(ViewIds.scoreTypeView).text =play.scoreType
        findViewById<AppCompatTextView>(ViewIds.descriptionView).text = play.description
    }
}

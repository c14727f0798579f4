/*
 * Binds one team's standings row, which is reused across binds. Rank and team name go into the
 * first two cells, each value goes into a cell after them, and surplus cells are removed. It also
 * sets the logo and favorite icons on the name cell, picks the background and sets a click handler
 * that opens the team through TeamClickListener.
 */
package com.pelrorex.schedules.library.ui.standings

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.extensions.themedColor
import com.pelrorex.schedules.library.extensions.inflateAndAdd
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.StandingsRow
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.utils.DisplayUtil
import com.pelrorex.scores.football.schedule.chicago.bears.R

class StandingsRowView : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Each color takes a light and a dark color resource.
     */
    private val playoffBackgroundColor = themedColor(R.color.playoff_background_light, R.color.playoff_background_dark)
    private val highlightBackgroundColor = themedColor(R.color.blue_highlight_background_light, R.color.blue_highlight_background_dark)

    /**
     * Pixel bounds for the icons, because setCompoundDrawables draws a drawable only within bounds
     * set beforehand.
     */
    private val logoSize = DisplayUtil.dpToPx(15)
    private val favoriteIconSize = DisplayUtil.dpToPx(14)

    // Rank and label cells come before the value cells
    private val columnOffset = 2

    /**
     * Reuses a TextView child at position or inflates a value cell into this row.
     */
    private fun cellAt(position: Int): TextView {
        val view = getChildAt(position)

        if (view !is TextView) {
            val inflater = LayoutInflater.from(context)
            return inflater.inflateAndAdd(R.layout.view_standings_cell, this) as TextView
        } else {
            return view
        }
    }

    fun bindRow(row: StandingsRow, showRank: Boolean, highlight: Boolean) {
        // A missing rank counts as 0, which blanks the rank text and rules out the playoff
        // background.
        val rank = row.rank ?: 0
        val labelCell = findViewById<AppCompatTextView>(ViewIds.labelCell)
        val team = row.team
        labelCell.text = team?.nameModified ?: ""

        val rankCell = findViewById<AppCompatTextView>(ViewIds.rankCell)
        rankCell.text = if (rank > 0) "${rank}." else ""

        val values = row.values ?: emptyList()
        // Value i goes to child columnOffset + i, so values [10, 6] fill children 2 and 3.
        values.indices.forEach { i ->
            val view = cellAt(columnOffset + i)
            view.text = values[i]
        }

        // With 2 values, children from index 4 on are left over from an earlier bind and are
        // removed.
        if (childCount > values.size + columnOffset) {
            removeViews(values.size + columnOffset, childCount - (values.size + columnOffset))
        }

        val logoDrawable = when {
            !Settings.get.showLogos -> null
            team == null -> null
            else -> team.logoDrawable
        }

        val favoriteDrawable = when {
            team != null && team.isFavorite ->  AppCompatResources.getDrawable(context, R.drawable.favorite_selected)
            else -> null
        }

        logoDrawable?.bounds = Rect(0, 0, logoSize, logoSize)
        favoriteDrawable?.bounds = Rect(0, 0, favoriteIconSize, favoriteIconSize)

        // Passing null clears a logo or star left on the name cell from a previous bind.
        labelCell.setCompoundDrawables(logoDrawable, null, favoriteDrawable, null)

        // Highlight wins over the playoff color. Every other row is set to transparent so that a
        // reused view drops its old color.
        if (highlight) {
            this.setBackgroundColor(highlightBackgroundColor)
        } else if (rank > 0) {

            this.setBackgroundColor(playoffBackgroundColor)
        } else {
            this.setBackgroundColor(Color.TRANSPARENT)
        }

        // Rows without a team clear the listener so that a reused view does not open the previous
        // team.
        this.setOnClickListener(
            if (team != null) TeamClickListener(team, this) else null)

        rankCell.visibility =
            if (showRank) View.VISIBLE else View.GONE
    }

}

/*
 * Fills a reusable standings header row. The first value goes into the label cell and the rest
 * into header cells after the rank and label cells, which are reused or inflated. Leftover cells
 * are removed, and the rank cell is blanked and shown or hidden.
 */
package com.pelrorex.schedules.library.ui.standings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.extensions.inflateAndAdd
import com.pelrorex.schedules.library.model.StandingsRow
import com.pelrorex.scores.football.schedule.chicago.bears.R

class StandingsHeaderRowView : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Reuses the child at position if it is a TextView, otherwise inflates a header cell into this
     * row.
     */
    private fun cellAt(position: Int): TextView {
        val view = getChildAt(position)

        if (view !is TextView) {
            val inflater = LayoutInflater.from(context)
            return inflater.inflateAndAdd(R.layout.view_standings_header_cell, this) as TextView
        } else {
            return view
        }
    }

    fun bindRow(row: StandingsRow, showRank: Boolean) {

        val values = row.values ?: emptyList()

        val rankCell = findViewById<AppCompatTextView>(ViewIds.rankCell)
        // The rank column gets no title, only a space.
        rankCell.text = " "

        if (values.isNotEmpty()) {
            val labelCell = findViewById<AppCompatTextView>(ViewIds.labelCell)
            labelCell.text = values[0]
        }

        // The first value goes to the label cell, the others follow the rank and label cells
        (1 until values.size).forEach { i ->
            val view = cellAt(i + 1)
            view.text = values[i]
        }

        // With 4 values the cells end at index 4, so children from index 5 on, left over from a
        // longer earlier row, are removed.
        if (childCount > values.size + 1) {
            removeViews(values.size + 1, childCount - (values.size + 1))
        }

        rankCell.visibility =
            if (showRank) View.VISIBLE else View.GONE
    }

}

/*
 * Header row above a single-stat list. It shows the long label of one stat column, taken from a
 * StatRow's headers at a given index, or a label that is set directly. bindTopStat also fills the
 * more cell with "View More...". bindTopStatWithClick adds a double-click that opens
 * StatDetailActivity for the category and stat index.
 */
package com.pelrorex.schedules.library.ui.stats

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.extensions.setDoubleClickListener
import com.pelrorex.schedules.library.model.stats.StatRow
import com.pelrorex.schedules.library.model.stats.TopStat
import com.pelrorex.schedules.library.ui.activities.StatDetailActivity
import com.pelrorex.schedules.library.ui.common.StatsRowView

class SingleStatHeaderRow : FrameLayout, StatsRowView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun bindRowLabel(row: StatRow, index: Int) {
        val headers = row.headers
        // A null headers list or a null entry gives an empty label.
        val label = headers?.get(index)?.longLabel ?: ""

        findViewById<AppCompatTextView>(ViewIds.labelCell).text = label
    }

    fun showLabel(label: String) {
        setLabel(label)
        // The only difference from setLabel is that this also makes the number cell visible.
        findViewById<AppCompatTextView>(ViewIds.numberCell).visibility = View.VISIBLE
    }

    fun setLabel(label: String) {
        findViewById<AppCompatTextView>(ViewIds.labelCell).text = label
    }

    fun bindTopStat(topStat: TopStat) {
        val statRow = topStat.row

        val headers = statRow.headers
        val label = headers?.get(topStat.statIndex)?.longLabel ?: ""
        findViewById<AppCompatTextView>(ViewIds.labelCell).text = label

        findViewById<AppCompatTextView>(ViewIds.moreCell).text = "View More..."
    }

    fun bindTopStatWithClick(topStat: TopStat, category: String) {
        bindTopStat(topStat)
        // The listener captures this topStat's statIndex and the category passed in.
        setDoubleClickListener(OnClickListener {
            StatDetailActivity.start(category, topStat.statIndex, context)
        })
    }
}

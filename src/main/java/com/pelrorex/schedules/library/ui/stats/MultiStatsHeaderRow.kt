/*
 * Fills a sticky header row of the multi-stat table from a MultiStatHeaderItem: it hides the
 * number column, uses the first label as the name column title, and writes the remaining labels
 * into the stat columns by position.
 */
package com.pelrorex.schedules.library.ui.stats

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds

class MultiStatsHeaderRow : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @SuppressLint("SetTextI18n")
    fun bindHeader(item: MultiStatHeaderItem) {
        val numberCell = findViewById<AppCompatTextView>(ViewIds.numberCell)
        numberCell.visibility = View.GONE

        val headers = item.labels
        if (headers.isNotEmpty()) {
            val nameCell = findViewById<AppCompatTextView>(ViewIds.nameCell)
            // A first label of "All" is shown as "Leaders"; any other first label is shown
            // unchanged.
            nameCell.text = if (headers[0] == "All") "Leaders" else headers[0]

            // The first two children are the number and name cells; the rest hold the stat columns
            val layout = findViewById<LinearLayout>(ViewIds.layout)
            // Only as many columns are written as both sides allow: with 6 children and 4 labels,
            // min(4, 3) = 3 columns get labels 1 to 3, and any extra columns keep their previous
            // text.
            for (i in 0 until Math.min(layout.childCount - 2, headers.size - 1)) {
                (layout.getChildAt(i + 2) as? TextView)?.text = headers[i + 1]
            }
        }
    }
}

/*
 * Binds a header-style comparison row: the label goes in the centre, the away value on the left
 * and the home value on the right, each blank when missing. Its top margin is 0 for the top row
 * and 14dp otherwise.
 */
package com.pelrorex.schedules.library.ui.stats.comparison

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.ComparisonRow
import com.pelrorex.schedules.library.utils.DisplayUtil

class ComparisonHeaderRowView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int
    ) : super(context, attributeSet, defStyle)

    fun bind(row: ComparisonRow, isTopRow: Boolean) {
        findViewById<AppCompatTextView>(ViewIds.centerTextView).text = row.label ?: ""
        findViewById<AppCompatTextView>(ViewIds.leftTextView).text = row.values?.away ?: ""
        findViewById<AppCompatTextView>(ViewIds.rightTextView).text = row.values?.home ?: ""
        (layoutParams as? ViewGroup.MarginLayoutParams)?.run {
            topMargin = if (isTopRow) 0 else DisplayUtil.dpToPx(14)
        }
    }
}

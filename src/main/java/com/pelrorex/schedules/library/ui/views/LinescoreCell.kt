/*
 * Renders one cell of the line-score table, with alignment and weight set by its column. Label
 * columns are start-aligned and use the medium face. Bold columns are centered and medium, and all
 * other columns are centered and light.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.model.LinescoreColumn

class LinescoreCell : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    init {
        Typeface.create("sans-serif", Typeface.NORMAL)
    }

    /**
     * Both typefaces are created once per cell and swapped in bind, so rebinding a reused cell
     * changes weight without creating new Typeface objects.
     */
    private var lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
    private var mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

    fun bind(s: String?, column: LinescoreColumn) {
        text = s
        gravity = if (column.isLabel()) Gravity.START + Gravity.CENTER_VERTICAL else Gravity.CENTER
        typeface = if (column.isLabel() || column.isBold()) mediumTypeface else lightTypeface
    }
}

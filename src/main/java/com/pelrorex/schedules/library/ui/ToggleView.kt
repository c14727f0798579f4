/*
 * A text view that adds nothing of its own and keeps the three standard view constructors, so it
 * can be inflated from layout XML or built in code.
 */
package com.pelrorex.schedules.library.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class ToggleView : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
}

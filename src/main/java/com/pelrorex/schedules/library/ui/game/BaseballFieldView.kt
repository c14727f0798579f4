package com.pelrorex.schedules.library.ui.game

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The baseball diamond of a game row or header; GameView and GameHeaderView only ever hide it.
 */
class BaseballFieldView : FrameLayout {
    /**
     * The three constructors let the view be created in code and inflated from XML, with or
     * without a style.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
}

/*
 * Lets paging be locked: while noSwipe is true, all three overrides return false, so the pager
 * never scrolls and touch events pass on to its children.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class SportsViewPager : ViewPager {
    /**
     * Read on every event, so it can be toggled at any time without other setup.
     */
    var noSwipe : Boolean = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun canScrollHorizontally(direction: Int): Boolean {
        return !noSwipe && super.canScrollHorizontally(direction)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return !noSwipe && super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return !noSwipe && super.onTouchEvent(event)
    }

}

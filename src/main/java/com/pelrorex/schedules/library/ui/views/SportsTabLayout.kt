/*
 * Tab bar that, once inflated, colors its selected-tab indicator with the theme color from
 * Settings and applies the shared tab-layout background through an extension. Settings is read
 * only at inflation, so the color reflects the theme at that moment.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout
import com.pelrorex.schedules.library.extensions.setTabLayoutBackground
import com.pelrorex.schedules.library.model.Settings

class SportsTabLayout : TabLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()

        setSelectedTabIndicatorColor(Settings.get.theme.color)

        setTabLayoutBackground()
    }
}

package com.pelrorex.schedules.library.ui.views.ad

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.pelrorex.schedules.library.extensions.themedColor
import com.pelrorex.scores.football.schedule.chicago.bears.R

class VerizonNativeAdView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Results of these lookups are discarded; each pair is a dark and a light color resource
     * passed to themedColor.
     */
    init {
        themedColor(R.color.game_team_dark, R.color.game_team_light)
        themedColor(R.color.game_status_bottom_dark, R.color.game_status_bottom_light)
        themedColor(R.color.game_channel_dark, R.color.game_channel_light)
    }
}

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
     * Results of these lookups are discarded; each pair is a light and a dark color resource
     * passed to themedColor.
     */
    init {
        themedColor(R.color.game_team_light, R.color.game_team_dark)
        themedColor(R.color.game_status_bottom_light, R.color.game_status_bottom_dark)
        themedColor(R.color.game_channel_light, R.color.game_channel_dark)
    }
}

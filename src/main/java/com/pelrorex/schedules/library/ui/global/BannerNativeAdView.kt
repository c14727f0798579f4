/*
 * Banner view whose load step goes to a NativeAdManager instead of the AdController rotation in
 * BannerAdView.
 */
package com.pelrorex.schedules.library.ui.global

import android.content.Context
import android.util.AttributeSet
import com.pelrorex.schedules.library.ads.NativeAdManager

class BannerNativeAdView : BannerAdView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    var mgr: NativeAdManager? = null

    /**
     * This bypasses the paused check in the base class; with mgr null, the initial, deferred,
     * retry and refresh loads all do nothing.
     */
    override fun loadAd() {
        mgr?.loadAd()
    }
}

// Stand-in for Google Mobile Ads native formats (not the real SDK): a plain ad and the views that show it.
package com.google.android.gms.ads.formats

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

abstract class NativeAd {
    abstract class Image {
        abstract val drawable: Drawable?
    }
}

/**
 * In the SDK this class is abstract. Here it is built directly from its texts.
 */
open class UnifiedNativeAd(
    val headline: String?,
    val body: String?,
    val callToAction: String?,
    val icon: NativeAd.Image? = null
) : NativeAd() {

    fun interface OnUnifiedNativeAdLoadedListener {
        fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd)
    }
}

class MediaView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}

// Takes the asset views and the ad; the stand-in tracks no clicks or impressions.
class UnifiedNativeAdView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setHeadlineView(view: View?) {}
    fun setBodyView(view: View?) {}
    fun setCallToActionView(view: View?) {}
    fun setIconView(view: View?) {}
    fun setMediaView(view: MediaView?) {}
    fun setNativeAd(ad: UnifiedNativeAd) {}
}

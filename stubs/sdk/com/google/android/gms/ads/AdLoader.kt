// Stand-in for the Google Mobile Ads loader (not the real SDK): hands back one plain native ad on the main thread.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.formats.UnifiedNativeAd

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdLoader private constructor(private val adUnitId: String?, private val listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener?) {

    /**
     * The request is ignored and the load never fails. Every call posts the same ad.
     */
    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            listener?.onUnifiedNativeAdLoaded(UnifiedNativeAd("Test Ad", "Ad unit $adUnitId", "Open"))
        }
    }

    class Builder(context: Context, private val adUnitId: String?) {
        private var listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener? = null

        fun forUnifiedNativeAd(listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener) = apply { this.listener = listener }

        fun build() = AdLoader(adUnitId, listener)
    }
}

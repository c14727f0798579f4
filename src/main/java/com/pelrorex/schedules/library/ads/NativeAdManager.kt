/*
 * Runs a list screen's ads through AdController. setBannerAdView gives the banner view an adapter
 * and starts the native chain. The chain tries native steps in order: each failure marks its step
 * failed and asks for the next one, until one loads or none is left. The loaded network object is
 * kept in loaded, and updateNativeAdView binds it according to its runtime type. On the owner's
 * ON_DESTROY, onDestroy frees the ad objects that have a destroy call and drops every reference.
 */
package com.pelrorex.schedules.library.ads

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.mobfox.android.MobfoxSDK
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.StaticNativeAd
import com.mopub.nativeads.ViewBinder
import com.pelrorex.schedules.library.ui.global.BannerNativeAdView
import com.pelrorex.schedules.library.ui.views.ad.AdMobNativeAdView
import com.pelrorex.schedules.library.ui.views.ad.FacebookNativeAdView
import com.pelrorex.schedules.library.ui.views.ad.NativeAdView
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.scores.football.schedule.chicago.bears.R
import com.mopub.nativeads.NativeAd as MoPubNativeAd

/**
 * The game list's ads: the banner steps go to its banner view, the native steps load one ad that
 * every ad row shows. [listener] hears when the native ad is loaded or none is left.
 */
class NativeAdManager(private val listener: AdListener, private val activity: FragmentActivity) : LifecycleObserver {
    private var bannerView: BannerNativeAdView? = null
    // The network's own ad object behind [nativeAd]
    private var loaded: Any? = null
    /**
     * Set only on a successful load; it is the AdController step behind loaded.
     */
    var nativeAd: NativeAd? = null
        private set

    fun setBannerAdView(view: BannerNativeAdView) {
        bannerView = view
        // Both the banner and a native request start on every call, so setting a new view also
        // requests a new native ad.
        loadAd()
        loadNativeAd()
    }

    // The banner's next step, as BannerAdView.loadAd picks it.
    fun loadAd() {
        // With no banner step left, a fresh BackFill step with 4 impressions is used, so the
        // banner view always gets an adapter.
        bannerView?.bannerAdapter = (AdController.nextBannerAd() ?: BannerAd(Banner.BackFill, 4)).adapter
    }

    fun isAdLoaded() = loaded != null

    private fun loadNativeAd() {
        // When no native step is left, the listener hears onAdFailed and the chain stops.
        val ad = AdController.nextNativeAd() ?: return listener.onAdFailed()
        val unitId = AdController.adKey(ad)?.nativeKey.orEmpty()
        when (ad.network) {
            // Each branch only starts a request. onLoaded or onFailed runs later, from that
            // network's callback.
            Native.AdMob -> AdLoader.Builder(activity, unitId)
                .forUnifiedNativeAd { onLoaded(ad, it) }
                .build().loadAd(AdRequest.Builder().build())
            Native.Facebook -> NativeBannerAd(activity, unitId).also { fbAd ->
                fbAd.setAdListener(object : NativeAdListener {
                    override fun onAdLoaded(a: com.facebook.ads.Ad) = onLoaded(ad, fbAd)
                    override fun onError(a: com.facebook.ads.Ad, error: AdError) = onFailed(ad)
                    override fun onMediaDownloaded(a: com.facebook.ads.Ad) {}
                    override fun onAdClicked(a: com.facebook.ads.Ad) {}
                    override fun onLoggingImpression(a: com.facebook.ads.Ad) {}
                })
                fbAd.loadAd()
            }
            Native.MoPub -> MoPubNative(activity, unitId, object : MoPubNative.MoPubNativeNetworkListener {
                override fun onNativeLoad(nativeAd: MoPubNativeAd) = onLoaded(ad, nativeAd)
                override fun onNativeFail(errorCode: NativeErrorCode) = onFailed(ad)
            }).apply {
                // MoPub only hands back ads it has a renderer for; the row binds them itself.
                registerAdRenderer(MoPubStaticNativeAdRenderer(ViewBinder.Builder(R.layout.view_ad_native).build()))
                makeRequest()
            }
            Native.Mobfox -> MobfoxSDK.loadNative(MobfoxSDK.createNative(activity, unitId, object : MobfoxSDK.MFXNativeListener {
                override fun onNativeLoaded(native: MobfoxSDK.MFXNative) = onLoaded(ad, native)
                override fun onNativeLoadFailed(native: MobfoxSDK.MFXNative, code: String) = onFailed(ad)
            }))
        }
    }

    /**
     * The impression is counted in AdController before the listener hears about it, so later
     * nextNativeAd calls already see this step's use.
     */
    private fun onLoaded(ad: NativeAd, native: Any) {
        nativeAd = ad
        loaded = native
        AdController.adLoaded(ad)
        AnalyticsTracker.logAdImpression(ad)
        listener.onAdLoaded()
    }

    // Moves on to the next native step.
    private fun onFailed(ad: NativeAd) {
        // Marking the step failed first makes nextNativeAd skip it, so the recursive loadNativeAd
        // takes the following step. The recursion ends when no step is left.
        AdController.adFailed(ad)
        AnalyticsTracker.logAdFailed(ad)
        loadNativeAd()
    }

    /**
     * Binds the loaded ad to an ad row; every row ([index]) shows the same ad.
     */
    fun updateNativeAdView(view: View, index: Int) {
        // Each ad type binds only to its matching row view; a view of the wrong type, or no loaded
        // ad, leaves the row untouched. For MoPub, prepare is called only after the bind succeeds.
        when (val native = loaded) {
            is UnifiedNativeAd -> (view as? AdMobNativeAdView)?.bindNativeAd(native)
            is NativeBannerAd -> (view as? FacebookNativeAdView)?.bindNativeBannerAd(native)
            is MoPubNativeAd -> if ((view as? NativeAdView)?.bindMopubAd(native.baseNativeAd as StaticNativeAd) == true) native.prepare(view)
            is MobfoxSDK.MFXNative -> (view as? NativeAdView)?.bindMobfoxAd(native)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Only Facebook and MoPub objects are destroyed here; AdMob and Mobfox objects are simply
        // dropped.
        when (val native = loaded) {
            is NativeBannerAd -> native.destroy()
            is MoPubNativeAd -> native.destroy()
        }
        loaded = null
        nativeAd = null
        // With bannerView gone, any later loadAd call does nothing.
        bannerView = null
    }
}

/*
 * Banner adapters for BannerAdView. bindBannerView builds the network's view, hands it to the
 * banner view through addBanner only once it has loaded, and reports the adapter to the listener
 * on success or failure. onPause, onResume and onDestroy follow the host's lifecycle. Each adapter
 * reads its unit id from AdController.adKey for its ad's network.
 */
package com.pelrorex.schedules.library.ads

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import com.facebook.ads.AbstractAdListener
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import com.pelrorex.schedules.library.ui.global.BannerAdView
import com.pelrorex.scores.football.schedule.chicago.bears.R

class FacebookBannerAdapter(ad: BannerAd) : BannerAdAdapter(ad) {
    private var adView: AdView? = null

    override fun bindBannerView(view: BannerAdView, listener: BannerAdListener, initialize: Boolean) {
        if (initialize) AudienceNetworkAds.initialize(view.context)
        // The placement id is the network's bannerKey from the last app update's ad keys; the
        // height is the fixed 50dp banner size.
        adView = AdView(view.context, AdController.adKey(ad)?.bannerKey, AdSize.BANNER_HEIGHT_50).apply {
            setAdListener(object : AbstractAdListener() {
                override fun onAdLoaded(fbAd: com.facebook.ads.Ad) {
                    // this@apply is the AdView. Because it is added only after a load, a failed
                    // request never puts an empty view into the banner slot.
                    view.addBanner(this@apply)
                    listener.onBannerLoaded(this@FacebookBannerAdapter)
                }

                override fun onError(fbAd: com.facebook.ads.Ad, error: AdError) {
                    listener.onBannerFailed(this@FacebookBannerAdapter)
                }
            })
            loadAd()
        }
    }

    // The banner view may replace this adapter from its refresh timer's thread.
    override fun onDestroy() {
        // The view is captured before adView is nulled, so the posted destroy still reaches it and
        // a second onDestroy posts nothing.
        adView?.let { Handler(Looper.getMainLooper()).post { it.destroy() } }
        adView = null
    }
}

/**
 * MoPub refreshes its own banner; each refresh is reported as a new load.
 */
class MoPubBannerAdapter(ad: BannerAd) : BannerAdAdapter(ad) {
    private var moPubView: MoPubView? = null

    override fun bindBannerView(view: BannerAdView, listener: BannerAdListener, initialize: Boolean) {
        val adUnitId = AdController.adKey(ad)?.bannerKey
        val banner = MoPubView(view.context).apply {
            setAdUnitId(adUnitId)
            bannerAdListener = object : MoPubView.BannerAdListener {
                override fun onBannerLoaded(banner: MoPubView) {
                    view.addBanner(banner)
                    listener.onBannerLoaded(this@MoPubBannerAdapter)
                }

                override fun onBannerFailed(banner: MoPubView, errorCode: MoPubErrorCode) {
                    listener.onBannerFailed(this@MoPubBannerAdapter)
                }

                override fun onBannerClicked(banner: MoPubView) {}
                override fun onBannerExpanded(banner: MoPubView) {}
                override fun onBannerCollapsed(banner: MoPubView) {}
            }
        }
        moPubView = banner
        // When initialize is set, loadAd runs only from the SDK's completion callback, so no
        // request goes out before MoPub has been set up.
        if (initialize) MoPub.initializeSdk(view.context, SdkConfiguration.Builder(adUnitId ?: "").build()) { banner.loadAd() }
        else banner.loadAd()
    }

    /**
     * Pausing turns off autorefresh, so no refresh loads are reported while the host is paused;
     * onResume turns it back on.
     */
    override fun onPause() {
        moPubView?.autorefreshEnabled = false
    }

    override fun onResume() {
        moPubView?.autorefreshEnabled = true
    }

    /**
     * Once the view is nulled, later pause, resume and destroy calls do nothing.
     */
    override fun onDestroy() {
        moPubView?.destroy()
        moPubView = null
    }
}

/**
 * The app's own banner for when no network is left.
 */
class BackFillBannerAdapter(ad: BannerAd) : BannerAdAdapter(ad) {

    override fun bindBannerView(view: BannerAdView, listener: BannerAdListener, initialize: Boolean) {
        // Inflated without attaching (false), so addBanner alone decides where the view goes.
        val banner = LayoutInflater.from(view.context).inflate(R.layout.view_ad_backfill, view, false)
        view.addBanner(banner)
        // Reported after the caller has started its load watchdog, so the watchdog gets cancelled.
        Handler(Looper.getMainLooper()).post { listener.onBannerLoaded(this) }
    }
}

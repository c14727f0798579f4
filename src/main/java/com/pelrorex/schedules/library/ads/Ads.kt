package com.pelrorex.schedules.library.ads

import com.pelrorex.schedules.library.ui.global.BannerAdView

/**
 * An ad network of one kind; its waterfall name is the network and the kind, e.g. "FacebookBanner".
 */
interface AdNetwork {
    /**
     * For the enums below this is the constant name.
     */
    val name: String
}

/**
 * Constant names are matched against the server's waterfall names and ad keys, so renaming one
 * drops that network.
 */
enum class Banner : AdNetwork {
    Amazon,
    BackFill,
    Facebook,
    MoPub
}

enum class Native : AdNetwork {
    AdMob,
    Facebook,
    MoPub,
    Mobfox
}

/**
 * One waterfall step: a network and how many impressions it may show.
 */
abstract class Ad(open val network: AdNetwork, val impressions: Int)

/**
 * BackFill, and any network without its own adapter, gets the app's backfill banner.
 */
class BannerAd(override val network: Banner, impressions: Int) : Ad(network, impressions) {
    // A new adapter on each read; the banner view destroys the one it replaces.
    val adapter: BannerAdAdapter
        get() = when (network) {
            Banner.Facebook -> FacebookBannerAdapter(this)
            Banner.MoPub -> MoPubBannerAdapter(this)
            else -> BackFillBannerAdapter(this)
        }
}

/**
 * Native steps have no adapter; NativeAdManager loads them by network.
 */
class NativeAd(override val network: Native, impressions: Int) : Ad(network, impressions)

abstract class AdAdapter(open val ad: Ad) {
    open fun onDestroy() {}
}

abstract class BannerAdAdapter(override val ad: BannerAd) : AdAdapter(ad) {
    open fun onPause() {}
    open fun onResume() {}

    /**
     * Loads the banner into [view] and reports to [listener]; [initialize] first starts the network's SDK.
     */
    abstract fun bindBannerView(view: BannerAdView, listener: BannerAdListener, initialize: Boolean = true)
}

interface BannerAdListener {
    fun onBannerLoaded(adapter: BannerAdAdapter)
    fun onBannerFailed(adapter: BannerAdAdapter)
}

interface AdListener {
    fun onAdLoaded()
    fun onAdFailed()
}

package com.pelrorex.schedules.library.ads

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.AdKey
import com.pelrorex.schedules.library.model.Waterfall
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Walks the waterfall the app update sent: each kind takes its first step that has neither failed
 * nor used up its impressions.
 */
object AdController {
    private const val LOAD_TIMEOUT = 15_000L

    val networks = Networks()
    private var source: Map<Int, List<String>>? = null
    private var waterfall: Waterfall? = null
    private val shown = HashMap<Ad, Int>()
    private val failed = HashSet<Ad>()

    class Networks {
        // Amazon has no SDK in this app, so its steps are dropped like unknown names.
        private val byName = listOf<AdNetwork>(*Banner.values(), *Native.values())
            .filter { it != Banner.Amazon }
            .associateBy { it.name + it.javaClass.simpleName }

        fun getNetwork(name: String): AdNetwork? = byName[name]
    }

    // A changed set of waterfalls picks one anew (by its percent of traffic) and starts it over.
    private fun ads(): List<Ad> {
        val waterfalls = Sports.waterfalls()
        // Compared by content, so a re-sent identical set keeps the current waterfall and its
        // counts.
        if (waterfalls != source) {
            source = waterfalls
            // Keys are percents of traffic. E.g. with {30: A, 70: B}, a roll of 0–29 picks A and
            // 30–99 picks B. If the keys sum under 100, the remaining rolls fall to the last
            // entry.
            var roll = Random.nextInt(100)
            waterfall = (waterfalls.entries.firstOrNull { roll -= it.key; roll < 0 } ?: waterfalls.entries.lastOrNull())
                ?.let { Waterfall(it.key, it.value) }
            shown.clear()
            failed.clear()
        }
        // With no waterfall picked there are no steps, and the next*Ad calls return null.
        return waterfall?.ads.orEmpty()
    }

    private fun available(ad: Ad) = ad !in failed && (shown[ad] ?: 0) < ad.impressions

    /**
     * Synchronized with adLoaded and adFailed, which change the counts read here.
     */
    @Synchronized
    fun nextBannerAd(): BannerAd? = ads().filterIsInstance<BannerAd>().firstOrNull(::available)

    @Synchronized
    fun nextNativeAd(): NativeAd? = ads().filterIsInstance<NativeAd>().firstOrNull(::available)

    /**
     * Null when the app update sent no keys for the network.
     */
    fun adKey(ad: Ad): AdKey? = Sports.adKeys()[networkName(ad)]

    /**
     * Calls [onTimeout] unless the returned job is cancelled first (when the banner loads).
     */
    fun loadBanner(onTimeout: () -> Unit): Job = GlobalScope.launch(Dispatchers.Main) {
        delay(LOAD_TIMEOUT)
        onTimeout()
    }

    @Synchronized
    fun adLoaded(ad: Ad) {
        // Counted per load. A step stops being offered once its count reaches its impressions.
        shown[ad] = (shown[ad] ?: 0) + 1
    }

    @Synchronized
    fun adFailed(ad: Ad) {
        failed.add(ad)
    }
}

/*
 * Robolectric tests of the ad waterfall. One test runs the app and checks which ads the game list,
 * its banner and the stat detail screen show, and which analytics events they log. One drives
 * AdController directly through a waterfall set by serve. One swaps the waterfall and rebuilds the
 * game list. Ad events are read from the "Answers" log tag, and serve replaces the waterfall as a
 * server update would.
 */
package com.pelrorex.schedules

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.ads.AdController
import com.pelrorex.schedules.library.ads.Banner
import com.pelrorex.schedules.library.ads.Native
import com.pelrorex.schedules.library.network.responses.AppUpdateResponse
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.activities.StatDetailActivity
import com.pelrorex.schedules.library.ui.views.GameView
import com.pelrorex.schedules.library.ui.views.ad.AdMobNativeAdView
import com.pelrorex.schedules.library.ui.views.ad.NativeAdView
import com.pelrorex.schedules.library.utils.JsonAdapters
import com.pelrorex.scores.football.schedule.chicago.bears.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import retrofit2.Response

/** The app's own banner text (BackFill). */
private val backFill get() = AppRun.app.getString(R.string.ad_backfill)

/** The ad analytics events logged so far. */
private fun adEvents() = ShadowLog.getLogsForTag("Answers").map { it.msg }.filter { it.startsWith("Ad ") }

/** Applies an app update that carries only this waterfall (and ad keys), as the server would send it. */
private fun serve(steps: String, keys: String = "{}") = Sports.saveAppUpdate(Response.success(
    JsonAdapters.moshi.adapter(AppUpdateResponse::class.java).fromJson("""{"wf": {"100": [$steps]}, "ak": $keys}""")))

/**
 * The game list's current child views in order, or an empty list while the list is not on screen.
 */
private fun rows(main: MainActivity) = main.findViewById<RecyclerView?>(ViewIds.gameList)?.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }.orEmpty()

/** Job 19: the ads of the server's waterfall in the game list and the stat detail screen; the waterfall's rules. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class AdsTest {

    @Test
    fun gameListAndStatDetailShowTheServersWaterfall() {
        val main = AppRun.launch()
        // Waits until the list has laid out an AdMob native row, then checks that exactly two game
        // rows come before it.
        val shown = AppRun.waitFor { rows(main).takeIf { r -> r.any { it is AdMobNativeAdView } } }
        val ad = shown.indexOfFirst { it is AdMobNativeAdView }
        assertEquals(2, shown.take(ad).count { it is GameView })
        assertEquals(listOf("Test Ad", "Ad unit admob-native-1", "Open"), AppRun.texts(shown[ad]))
        // FacebookBanner and MoPubBanner fail offline; the list's banner moves on to BackFillBanner.
        AppRun.waitFor { AppRun.texts(main.findViewById<View>(ViewIds.bannerAdView)).takeIf { backFill in it } }
        // Banner events must appear in waterfall order, with both failures logged before the
        // BackFill impression.
        assertEquals(listOf("Ad Failed {network=Facebook, type=Banner}", "Ad Failed {network=MoPub, type=Banner}",
            "Ad Impression {network=BackFill, type=Banner}"), adEvents().filter { "Banner" in it })
        assertTrue(adEvents().toString(), "Ad Impression {network=AdMob, type=Native}" in adEvents())

        val detail = AppRun.start(StatDetailActivity::class.java, Intent(AppRun.app, StatDetailActivity::class.java).putExtra("cat", "Passing"))
        AppRun.idle()
        // The detail screen's banner shows only the BackFill text.
        assertEquals(listOf(backFill), AppRun.texts(detail.findViewById<View>(ViewIds.bannerAdView)))
    }

    @Test
    fun stepsGoInOrderWithinTheirImpressionCapsAndFailuresMoveOn() {
        // The cap follows the colon. With Facebook capped at 2, two loads use it up, and the Nope,
        // AmazonBanner and AdMobNative steps are never returned as banners. MoPub fails on its
        // first try, and the next call yields BackFill.
        serve(""""Nope", "FacebookBanner:2", "AmazonBanner", "AdMobNative:1", "MoPubBanner:1", "MobfoxNative", "BackFillBanner"""")
        val banners = mutableListOf<Banner?>()
        fun next() = AdController.nextBannerAd().also { banners.add(it?.network) }
        AdController.adLoaded(next()!!)
        AdController.adLoaded(next()!!)
        AdController.adFailed(next()!!)
        AdController.adLoaded(next()!!)
        assertEquals(listOf(Banner.Facebook, Banner.Facebook, Banner.MoPub, Banner.BackFill), banners)

        // nextNativeAd does not consume a step: it returns AdMob again until adLoaded reports its
        // single impression, and after Mobfox fails no native step is left, so it returns null.
        assertEquals(Native.AdMob, AdController.nextNativeAd()?.network)
        AdController.adLoaded(AdController.nextNativeAd()!!)
        assertEquals(Native.Mobfox, AdController.nextNativeAd()?.network)
        AdController.adFailed(AdController.nextNativeAd()!!)
        assertNull(AdController.nextNativeAd())

        // A new waterfall from the server starts over.
        serve(""""FacebookBanner:2"""")
        // Facebook's cap of 2 was used up above, yet the new waterfall offers it again.
        assertEquals(Banner.Facebook, AdController.nextBannerAd()?.network)
    }
}

/** When steps fail, the list's native row takes the next network and the banner falls back to BackFill. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class AdFallbackTest {

    @Test
    fun failedStepsMoveOnAndTheBannerFallsBackToBackFill() {
        val main = AppRun.launch()
        AppRun.waitFor { AppRun.texts(main.findViewById<View>(ViewIds.bannerAdView)).takeIf { backFill in it } }
        // The Mobfox key mfx-1 becomes the inventory text of the native row.
        serve(""""FacebookNative", "FacebookBanner", "MobfoxNative:1"""", """{"Mobfox": {"n": "mfx-1"}}""")
        // Clears earlier events so the assertions see only those of the new list.
        ShadowLog.clear()
        // A new list (News, then Schedule from the drawer) loads through the new waterfall.
        val menu = main.findViewById<NavigationView>(ViewIds.navigationView).menu
        // Going to News and back to the schedule builds a new game list, which requests ads
        // through the new waterfall.
        menu.performIdentifierAction(ViewIds.drawer_news, 0)
        AppRun.idle()
        menu.performIdentifierAction(ViewIds.drawer_games, 0)
        val ad = AppRun.waitFor { rows(main).firstOrNull { it is NativeAdView } }
        assertEquals(listOf("Test Ad", "Inventory mfx-1", "Open"), AppRun.texts(ad).take(3))
        AppRun.waitFor { AppRun.texts(main.findViewById<View>(ViewIds.bannerAdView)).takeIf { backFill in it } }
        assertEquals(listOf("Ad Failed {network=Facebook, type=Native}", "Ad Impression {network=Mobfox, type=Native}"),
            adEvents().filter { "Native" in it })
        assertEquals(listOf("Ad Failed {network=Facebook, type=Banner}", "Ad Impression {network=BackFill, type=Banner}"),
            adEvents().filter { "Banner" in it })
    }
}

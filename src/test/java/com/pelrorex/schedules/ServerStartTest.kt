/*
 * Follows one launch against ScheduleServer and then a second main screen. The server's alert
 * dialog shows on the first launch only. A stale last update makes the next main screen fetch
 * again, so a changed TV field appears in a row. The store update offered through
 * AppUpdateManagerFactory starts one update flow, logged under the tag AppUpdateManager. Finally,
 * recreating the main screen must go back through the splash with no second update check, and the
 * s-d request header must carry UTC time.
 */
package com.pelrorex.schedules

import android.content.Intent
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.activities.SplashActivity
import com.pelrorex.schedules.server.ScheduleServer
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class ServerStartTest {

    private fun updateFlows() = ShadowLog.getLogsForTag("AppUpdateManager").map { it.msg }

    /** Makes the last app update look an hour old. */
    private fun lastUpdateAnHourAgo() = Sports::class.java.getDeclaredField("state").run {
        // Uses reflection on Sports' private static state: the State copy keeps every field except
        // lastUpdate, which is set 3,600,000 ms (one hour) before now.
        isAccessible = true
        set(null, (get(null) as Sports.State).copy(lastUpdate = System.currentTimeMillis() - 3_600_000))
    }

    @Test
    fun startShowsTheServersAlertOnceRefreshesWhenStaleAndOffersTheStoresUpdate() {
        AppRun.launch()
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Welcome back", shadowOf(alert).title)
        assertEquals("Live scores are on for the new season.", shadowOf(alert).message)
        alert.dismiss()
        // No update flow has started before an update is offered.
        assertEquals(listOf<String>(), updateFlows())

        ScheduleServer.season.changeGame(1014, "tv" to "NFLN")
        lastUpdateAnHourAgo()
        AppUpdateManagerFactory.offerUpdate(99)
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(AppRun.app, MainActivity::class.java)).setup()
        val main = controller.get()
        AppRun.waitFor { GameRows.game(main, "Lions@Browns").takeIf { it.any { "NFLN" in it } } }
        AppRun.idle(1500)
        // The same dialog is still the latest one, so no second alert was shown.
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf("update flow for 99, type 1"), updateFlows())

        // A recreated main screen goes back through the splash, with no second update check.
        while (shadowOf(AppRun.app).nextStartedActivity != null) Unit
        // The drain loop just above empties the started-activity queue, so the next started
        // activity read is the one this recreate caused.
        controller.recreate()
        AppRun.idle()
        assertEquals(SplashActivity::class.java.name, shadowOf(AppRun.app).nextStartedActivity.component?.className)
        assertEquals(listOf("update flow for 99, type 1"), updateFlows())

        // Requests carry the time in UTC, whatever the device's zone.
        while (ScheduleServer.server.takeRequest(1, TimeUnit.MILLISECONDS) != null) Unit
        val zone = DateTimeZone.getDefault()
        // A default zone of +5 hours makes local time differ from UTC; the finally restores the
        // zone even if the call throws.
        DateTimeZone.setDefault(DateTimeZone.forOffsetHours(5))
        try { runBlocking { ApiClient.getStandings() } } finally { DateTimeZone.setDefault(zone) }
        val sent = generateSequence { ScheduleServer.server.takeRequest(1, TimeUnit.SECONDS) }.first { it.path.startsWith("/req/standings") }
        // The header is an ISO local time with a Z suffix. Once the suffix is dropped, the time
        // must be within two minutes of the current UTC time.
        val time = LocalDateTime.parse(sent.getHeader("s-d").removeSuffix("Z"))
        assertTrue(time.toString(), Duration.between(time, LocalDateTime.now(ZoneOffset.UTC)).abs().toMinutes() < 2)
    }
}

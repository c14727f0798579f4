package com.pelrorex.schedules

import android.content.Intent
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.server.ScheduleServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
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
        assertEquals(listOf<String>(), updateFlows())

        ScheduleServer.season.changeGame(1014, "tv" to "NFLN")
        lastUpdateAnHourAgo()
        AppUpdateManagerFactory.offerUpdate(99)
        val main = AppRun.start(MainActivity::class.java, Intent(AppRun.app, MainActivity::class.java))
        AppRun.waitFor { GameRows.game(main, "Lions@Browns").takeIf { it.any { "NFLN" in it } } }
        AppRun.idle(1500)
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf("update flow for 99, type 1"), updateFlows())
    }
}

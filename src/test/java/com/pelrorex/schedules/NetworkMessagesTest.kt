/*
 * Checks two things from one launch. The first is the analytics events that the first start writes
 * to the log under the tags Answers and FirebaseAnalytics. The second is the message each kind of
 * network trouble puts on a newly opened main screen: no active network gives the no-connection
 * text, and a network with ScheduleServer shut down gives the server text.
 */
package com.pelrorex.schedules

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.server.ScheduleServer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NetworkMessagesTest {

    private fun events(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    private fun reopen() = AppRun.start(MainActivity::class.java, Intent(AppRun.app, MainActivity::class.java))

    private fun waitForText(main: MainActivity, text: String) =
        AppRun.waitFor { AppRun.texts(main).takeIf { text in it } }

    @Test
    fun screensLogEventsAndNetworkTroubleShowsAMessage() {
        AppRun.launch()
        val events = events("Answers")
        assertTrue(events.toString(), events.containsAll(listOf("First Open {store=google}",
            "Favorite Team {Added=Chicago Bears}", "Game List {filter=Week 4}")))
        assertTrue(events("FirebaseAnalytics").toString(), events("FirebaseAnalytics").any { it.startsWith("event app_open") })

        val connectivity = AppRun.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Keeps the original network info so it can be restored before the server case, which
        // needs the device to look online again.
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        waitForText(reopen(), "No internet connection")

        shadowOf(connectivity).setActiveNetworkInfo(network)
        ScheduleServer.server.shutdown()
        waitForText(reopen(), "Could not reach the server")
    }
}

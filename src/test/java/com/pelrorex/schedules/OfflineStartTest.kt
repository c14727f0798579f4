/*
 * Covers a first launch with no server. The bundled season fills the game list, the server message
 * appears at most once within its quiet time, and the no-connection message keeps a quiet time of
 * its own. Failed updates are counted as MainActivity log entries that carry a throwable. Every
 * main screen opened is kept, so shown() searches the texts of all of them.
 */
package com.pelrorex.schedules

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.activities.SplashActivity
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class OfflineStartTest {

    private val noServer = "Could not reach the server"
    private val opened = mutableListOf<MainActivity>()

    private fun reopen() = AppRun.start(MainActivity::class.java, Intent(AppRun.app, MainActivity::class.java)).also { opened += it }

    private fun shown() = opened.flatMap { AppRun.texts(it) }

    /**
     * Counts each MainActivity log entry with an exception attached. waitForFailures matches only
     * when the count equals n exactly.
     */
    private fun failedUpdates() = ShadowLog.getLogsForTag("MainActivity").count { it.throwable != null }

    private fun waitForFailures(n: Int) = AppRun.waitFor { failedUpdates().takeIf { it == n } }

    @Test
    fun firstLaunchWithoutServerShowsTheBundledSeasonAndEachMessageOnceInTwoMinutes() {
        // Nothing listens on the API's port.
        System.setProperty("schedules.api.url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        Robolectric.buildActivity(SplashActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(AppRun.app, SplashActivity::class.java)).setup()
        val next = AppRun.waitFor { shadowOf(AppRun.app).nextStartedActivity }
        // The main screen's own update fails before it is resumed: no screen for the message, so no quiet time.
        val start = Robolectric.buildActivity(MainActivity::class.java, next).create().start().postCreate(null)
        waitForFailures(1)
        opened += start.resume().visible().get()
        AppRun.idle(1000)
        // The bundled data yields exactly one game row. Filtering on "@" keeps the game labels and
        // drops headers, bye rows and banners.
        assertEquals(shown().toString(), listOf("Packers@Bears"), GameRows.of(opened[0]).filter { "@" in it })
        assertFalse(noServer in shown())

        // This second screen's failed update is the first one with a resumed screen to show the
        // message on.
        reopen()
        AppRun.waitFor { shown().takeIf { noServer in it } }
        AppRun.idle(5000)
        reopen()
        // The third failure lands inside the quiet time: the count reaches 3, but the message is
        // not shown again.
        waitForFailures(3)
        AppRun.idle(1000)
        assertFalse(noServer in shown())

        // The other kind of message has its own quiet time.
        (AppRun.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).let { shadowOf(it).setActiveNetworkInfo(null) }
        reopen()
        AppRun.waitFor { shown().takeIf { "No internet connection" in it } }
    }
}

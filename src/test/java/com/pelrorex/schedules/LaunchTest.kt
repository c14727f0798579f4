/*
 * Follows the launcher path. The splash, started with a MAIN/LAUNCHER intent, shows its title and
 * progress text while it loads from ScheduleServer, then starts the main screen. The test builds
 * the main screen from the intent the splash fired and checks it for the week title and the live
 * section.
 */
package com.pelrorex.schedules

import android.content.Intent
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.activities.SplashActivity
import com.pelrorex.schedules.server.ScheduleServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launcherGoesFromSplashToTheWeeksGames() {
        ScheduleServer.start()
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(AppRun.app, SplashActivity::class.java)).setup().get()
        // Polls until the splash shows exactly two texts, the title line and the progress line,
        // which the next two assertions read by index.
        val progress = AppRun.waitFor { AppRun.texts(splash).takeIf { it.size == 2 } }
        assertEquals("Football Schedule\nSchedule, scores and alerts", progress[0])
        assertTrue(progress[1], progress[1].startsWith("Initializing the app,\nthis may take a few moments.\n\n...updating"))

        val main = AppRun.start(MainActivity::class.java, AppRun.waitFor { shadowOf(AppRun.app).nextStartedActivity })
        AppRun.idle(1000)
        val shown = AppRun.texts(main)
        assertTrue(shown.toString(), "Week 4" in shown)
        assertTrue(shown.toString(), "Live Now" in shown)
    }
}

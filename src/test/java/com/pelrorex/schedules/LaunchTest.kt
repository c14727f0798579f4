package com.pelrorex.schedules

import com.pelrorex.schedules.library.peristence.GameStore
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launcherGoesFromSplashToTheWeeksGames() {
        val main = AppRun.launch()
        val shown = AppRun.texts(main)
        assertTrue(shown.toString(), "Week 4" in shown)
        assertTrue(shown.toString(), "Live Now" in shown)
    }
}

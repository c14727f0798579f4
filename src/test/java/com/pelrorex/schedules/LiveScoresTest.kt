package com.pelrorex.schedules

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.GameStore
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.schedules.library.ui.activities.SplashActivity
import com.pelrorex.schedules.server.ScheduleServer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class LiveScoresTest {

    // Game 1013, Packers at Bears, 3rd quarter: the Packers score 14 more and the clock runs to 5:10.
    private val line = listOf(listOf(7, 3, 14), listOf(0, 10, 7))
    private fun live(clock: String) = mapOf("s" to "live", "q" to 3, "cl" to clock, "to" to listOf("2", "3"),
        "tk" to "CHI ball on CHI 25", "l1" to "1st & 10 at CHI 25")

    /** Idles the main looper until [value] is not null, for at most [seconds] of real time (the poll timer runs on it). */
    private fun <T> within(seconds: Int, value: () -> T?): T {
        // Wall-clock time, because idling advances the looper but the poll needs real seconds to
        // pass.
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            // Checked before idling, so a value already there returns at once.
            value()?.let { return it }
            AppRun.idle(100)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun listPollsTheLiveScoresAndItsRowsFollow() {
        ScheduleServer.start()
        // Empties the server's recorded requests, so the first "/req/live" seen below comes from
        // the list.
        while (ScheduleServer.server.takeRequest(1, TimeUnit.MILLISECONDS) != null) Unit
        val main = AppRun.launch()
        // Waits for the first live poll. Only then is the season changed, so the new score can
        // arrive only with a later poll.
        within(10) { ScheduleServer.server.takeRequest(10, TimeUnit.MILLISECONDS)?.path?.takeIf { it.startsWith("/req/live") } }
        ScheduleServer.season.changeGame(1013, "ls" to line, "fblv" to live("5:10"))
        // the next poll, 15 s after the first
        val row = within(25) { GameRows.game(main, "Packers@Bears").takeIf { "5:10 3rd" in it } }
        assertTrue(row.toString(), row.containsAll(listOf("24", "17")))
    }

    @Test
    fun liveUpdateSavesScoresAndRecordsAndTellsTheListeners() {
        // only the splash's first load: no game list polls meanwhile
        ScheduleServer.start()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        AppRun.waitFor { shadowOf(AppRun.app).nextStartedActivity }
        // The away total becomes 7 + 3 + 21 = 31 and the home total stays 17.
        ScheduleServer.season.changeGame(1013, "ls" to listOf(listOf(7, 3, 21), listOf(0, 10, 7)), "fblv" to live("1:30"))
        // the Steelers now beat the Ravens: the records sent with the live games change
        ScheduleServer.season.changeGame(1012, "ls" to listOf(listOf(0, 0, 0, 0), listOf(3, 0, 0, 0)))
        var told = 0
        // A listener may leave while it is told; the others are still told.
        AppNotification.addListener(object : AppNotification.GamesListener {
            override fun onGamesUpdated() = AppNotification.removeListener(this)
        })
        AppNotification.addListener(object : AppNotification.GamesListener {
            override fun onGamesUpdated() { told++ }
        })
        // Calls the update directly instead of waiting for a poll.
        runBlocking { Sports.handleLiveUpdate(ApiClient.getLiveUpdate()) }
        // Lets main-looper work from the update run before the checks.
        AppRun.idle(200)
        assertEquals(31 to 17, GameStore.getGameById(1013)!!.let { it.awayScore to it.homeScore })
        assertEquals("3-1" to "2-1", TeamDataSource.getTeamById(5)!!.record to TeamDataSource.getTeamById(8)!!.record)
        // The team cached in Sports gets the new record as well as the stored team.
        assertEquals("3-1", Sports.teams()[5]!!.record)
        assertTrue(told > 0)
    }
}

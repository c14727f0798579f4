/*
 * Checks that applying an app update patches the stored games while user data survives. The app is
 * launched, an alarm is saved on game 1014, and the current updatedSince, standings and AP poll
 * are recorded. Game 1014's tv is changed and game 1015 removed in ScheduleServer.season, then an
 * update is fetched through ApiClient and passed to Sports.saveAppUpdate. The edited game, the
 * removed game, the kept alarm and the new updatedSince are checked. Last, an empty
 * AppUpdateResponse is applied to show that an update without standings or polls keeps the stored
 * ones.
 */
package com.pelrorex.schedules

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Alarm
import com.pelrorex.schedules.library.model.Poll
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.alarm
import com.pelrorex.schedules.library.model.hasAlarm
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.network.responses.AppUpdateResponse
import com.pelrorex.schedules.library.peristence.GameStore
import com.pelrorex.schedules.server.ScheduleServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {

    @Test
    fun updateRemovesAndReplacesGamesAndKeepsAlarmsStandingsAndPolls() {
        AppRun.launch()
        // The first update listed the bundled season's games in "rg".
        assertNull(GameStore.getGameById(2020001))
        // Only gameEnd is set, so the check after the update can tell that this same alarm is
        // still attached to the replaced game 1014.
        Alarm(GameStore.getGameById(1014)!!).apply { gameEnd = true }.save()
        val since = Settings.get.updatedSince
        val standings = Sports.standings()
        val polls = Sports.rankings().getFor(Poll.AP)
        assertNotNull(standings)
        assertNotNull(polls)

        // Lets the clock move on, so the update's serverTime can differ from the since value
        // recorded above, which the assertNotEquals below needs.
        Thread.sleep(1000)
        ScheduleServer.season.changeGame(1014, "tv" to "NFLN")
        ScheduleServer.season.removeGame(1015)
        val update = runBlocking { ApiClient.getAppUpdate() }
        Sports.saveAppUpdate(update)
        assertNull(GameStore.getGameById(1015))
        val game = GameStore.getGameById(1014)!!
        assertEquals("NFLN", game.tv)
        assertTrue(game.hasAlarm && game.alarm!!.gameEnd)
        assertNotEquals(since, Settings.get.updatedSince)
        assertEquals(update.body()!!.serverTime, Settings.get.updatedSince)

        // An update without standings or polls leaves the stored ones.
        Sports.saveAppUpdate(Response.success(AppUpdateResponse()))
        Sports.refresh()
        assertEquals(standings, Sports.standings())
        assertEquals(polls, Sports.rankings().getFor(Poll.AP))
    }
}

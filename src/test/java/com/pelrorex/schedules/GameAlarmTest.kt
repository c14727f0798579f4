/*
 * Checks game and team alarms through three outputs: the FirebaseMessaging topics each alarm
 * subscribes to, the stored alarm, and the alarm icon on the game's list row. Topics are narrowed
 * to one game by their id suffix, so each assertion compares the full set of topics for that game.
 * The tests drive the alerts screen reached from a row's icon, Alarm.save directly, and
 * TeamListActivity.toggleAlarm for a whole team. Stored state is compared through hasAlarm and
 * alarm after Sports.onAlarmsChanged.
 */
package com.pelrorex.schedules

import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.pelrorex.schedules.AppRun.idle
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Alarm
import com.pelrorex.schedules.library.model.alarm
import com.pelrorex.schedules.library.model.hasAlarm
import com.pelrorex.schedules.library.peristence.GameStore
import com.pelrorex.schedules.library.ui.activities.NotificationActivity
import com.pelrorex.schedules.library.ui.activities.TeamListActivity
import com.pelrorex.schedules.library.ui.views.ToggleLayout
import com.pelrorex.scores.football.schedule.chicago.bears.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class GameAlarmTest {

    /**
     * A getter, so each read sees the topics as they are at that moment rather than when the test
     * class was built.
     */
    private val topics get() = FirebaseMessaging.getInstance().topics

    private fun game(id: Int) = GameStore.getGameById(id)!!

    /**
     * Suffix match on _id: game_start_30_1015 ends with _1015, while an id of 15 would not match
     * it because "_15" is not its tail.
     */
    private fun gameTopics(id: Int) = topics.filter { it.endsWith("_$id") }.toSet()

    /**
     * Resource id the icon's drawable was created from; in the assertions alarm_dark_menu means no
     * alarm and alarm_on_menu means one is set.
     */
    private fun alarmIcon(main: android.app.Activity, id: Int) =
        shadowOf(gameRow(main, id).findViewById<ImageView>(R.id.alarmImageView).drawable).createdFromResId

    @Test
    fun rowAlarmIconOpensTheAlertsAndTheChoiceShows() {
        val main = AppRun.launch()
        assertEquals(R.drawable.alarm_dark_menu, alarmIcon(main, 1015))
        gameRow(main, 1015).findViewById<ImageView>(R.id.alarmImageView).performClick()
        val alerts = AppRun.start(NotificationActivity::class.java, shadowOf(main).nextStartedActivity)
        assertEquals("${game(1015).awayTeamName} at ${game(1015).homeTeamName}", "${alerts.supportActionBar?.title}")
        alerts.findViewById<ToggleLayout>(R.id.startToggle).getChildAt(3).performClick() // 30 minutes before
        alerts.findViewById<SwitchCompat>(R.id.scoreSwitch).performClick()
        idle()
        assertEquals(setOf("game_start_30_1015", "game_scores_1015"), gameTopics(1015))
        assertEquals(R.drawable.alarm_on_menu, alarmIcon(main, 1015))

        // Everything off again: the alarm goes, with its topics and icon.
        alerts.findViewById<ToggleLayout>(R.id.startToggle).getChildAt(0).performClick()
        alerts.findViewById<SwitchCompat>(R.id.scoreSwitch).performClick()
        idle()
        assertEquals(emptySet<String>(), gameTopics(1015))
        assertNull(game(1015).alarm)
        assertEquals(R.drawable.alarm_dark_menu, alarmIcon(main, 1015))
    }

    @Test
    fun gameAlarmSaveAndRemoveKeepStoreIdsAndTopicsInStep() {
        AppRun.launch()
        // The start reminder is subscribed only while it lies ahead; changing it swaps the topic.
        val coming = Alarm(game(1016)).apply { gameStart = 10; leadChange = true; redZone = true }
        coming.save()
        assertEquals(setOf("game_start_10_1016", "game_lead_1016", "game_redzone_1016"), gameTopics(1016))
        // Saving the same Alarm again with gameStart 60 swaps game_start_10_1016 for
        // game_start_60_1016, while the lead and red-zone topics stay.
        coming.gameStart = 60
        coming.save()
        assertEquals(setOf("game_start_60_1016", "game_lead_1016", "game_redzone_1016"), gameTopics(1016))
        // Game 1013's start has passed, so gameStart = 10 gives it no start topic and only
        // game_end_1013 is subscribed.
        Alarm(game(1013)).apply { gameStart = 10; gameEnd = true }.save()
        assertEquals(setOf("game_end_1013"), gameTopics(1013))

        // Ids are kept in memory and in the store alike.
        Sports.onAlarmsChanged()
        assertTrue(game(1016).hasAlarm && game(1013).hasAlarm)
        assertEquals(60, game(1016).alarm!!.gameStart)

        // Nothing on: saving removes it, unless asked to keep it empty.
        Alarm(game(1016)).save()
        // With saveIfEmpty the empty alarm stays on record for 1013, as hasAlarm shows below, yet
        // its topics are still removed like those of 1016.
        Alarm(game(1013)).save(saveIfEmpty = true)
        assertFalse(game(1016).hasAlarm)
        assertEquals(emptySet<String>(), gameTopics(1016) + gameTopics(1013))
        Sports.onAlarmsChanged()
        assertFalse(game(1016).hasAlarm)
        assertNull(game(1016).alarm)
        assertTrue(game(1013).hasAlarm)
    }

    @Test
    fun teamAlarmCoversTheTeamsComingGames() {
        AppRun.launch()
        // Team 21 is the Bears in this data.
        val bears = Sports.teams().getValue(21)
        TeamListActivity.toggleAlarm(bears)
        // From yesterday on, for 15 days: the live game (start passed), day 4 and day 11; not day -14.
        assertEquals(setOf("game_scores_1013", "game_end_1013"), gameTopics(1013))
        assertEquals(setOf("game_start_10_1016", "game_scores_1016", "game_end_1016"), gameTopics(1016))
        assertEquals(setOf("game_start_10_1020", "game_scores_1020", "game_end_1020"), gameTopics(1020))
        assertEquals(emptySet<String>(), gameTopics(1006))
        Sports.onAlarmsChanged()
        assertTrue(bears.hasAlarm && listOf(1013, 1016, 1020).all { game(it).hasAlarm } && !game(1006).hasAlarm)
        assertTrue(game(1016).hasGameOrTeamAlarm)

        // A second toggle turns the team alarm off, and every covered game loses its topics and
        // its alarm.
        TeamListActivity.toggleAlarm(bears)
        assertEquals(emptySet<String>(), listOf(1013, 1016, 1020).flatMap { gameTopics(it) }.toSet())
        Sports.onAlarmsChanged()
        assertFalse(bears.hasAlarm || listOf(1013, 1016, 1020).any { game(it).hasAlarm })
    }
}

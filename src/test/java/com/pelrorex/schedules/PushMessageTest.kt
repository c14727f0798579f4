/*
 * Feeds FCM data messages straight into SportsMessagingService and checks both outcomes. With the
 * app in front, the stored game and its list row update and a snackbar shows the title and body.
 * In the background, a device notification is posted with the id gameId * 1000, and that
 * notification opens the splash, which forwards to GameActivity. The alarm test also runs
 * AlarmReceiver for a game's start alert. Notifications are read from the NotificationManager held
 * in GameAlarmManager's static field.
 */
package com.pelrorex.schedules

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.widget.Button
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.messaging.RemoteMessage
import com.pelrorex.schedules.AppRun.idle
import com.pelrorex.schedules.AppRun.texts
import com.pelrorex.schedules.library.AlarmReceiver
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.extensions.formatTime
import com.pelrorex.schedules.library.model.Alarm
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.model.alarm
import com.pelrorex.schedules.library.notification.GameAlarmManager
import com.pelrorex.schedules.library.notification.SportsMessagingService
import com.pelrorex.schedules.library.peristence.GameStore
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.activities.SplashActivity
import com.pelrorex.scores.football.schedule.chicago.bears.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessageTest {

    /**
     * Builds a fresh service for each message, then idles the main looper so the UI and store work
     * it posted has run before the assertions.
     */
    private fun push(vararg data: Pair<String, String>) {
        Robolectric.buildService(SportsMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(mapOf(*data)))
        idle()
    }

    /** The manager the app posts to (GameAlarmManager keeps the one of the first test's application). */
    private val manager get() = GameAlarmManager::class.java.getDeclaredField("notificationManager")
        .apply { isAccessible = true }.get(null) as NotificationManager

    /**
     * Notification ids are the game id times 1000, so game 1016 posts as 16000; returns null when
     * nothing was posted for that game.
     */
    private fun posted(gameId: Int): Notification? = shadowOf(manager).getNotification(gameId * 1000)

    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /**
     * Returns the first visible Button whose text is the view_game string, which is how the
     * snackbar's action is found, or null when the snackbar has none.
     */
    private fun snackbarButton(activity: Activity) = allViews(activity.window.decorView).filterIsInstance<Button>()
        .firstOrNull { it.isShown && it.text == activity.getString(R.string.view_game) }

    /**
     * Pauses the activity through the instrumentation; in these tests, this is what moves the
     * following pushes from the snackbar to a device notification.
     */
    private fun toBackground(activity: Activity) = InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity)

    @Test
    fun scorePushUpdatesTheGameInAppOrNotifiesTheDevice() {
        val main = AppRun.launch()
        push("game_id" to "1013", "home_score" to "24", "away_score" to "10", "title" to "Bears score", "body" to "CHI 24, GB 10")
        assertEquals(24, GameStore.getGameById(1013)!!.homeScore)
        assertTrue(texts(gameRow(main, 1013)).contains("24"))
        assertTrue(texts(main).contains("Bears score\nCHI 24, GB 10"))
        // Tapping View starts GameActivity for the pushed game id.
        snackbarButton(main)!!.performClick()
        val view = shadowOf(main).nextStartedActivity
        assertEquals(GameActivity::class.java.name to 1013, view.component?.className to view.getIntExtra("gid", 0))

        // In the background: a device notification that opens the game through the splash.
        toBackground(main)
        push("game_id" to "1013", "title" to "Bears score", "body" to "CHI 31, GB 10")
        val notification = posted(1013)!!
        assertEquals("CHI 31, GB 10", notification.text())
        // savedIntent is the intent wrapped in the PendingIntent, so launching it shows where a
        // tap on the notification leads.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, open.component?.className)
        val next = AppRun.launch(open)
        val game = shadowOf(next).nextStartedActivity
        assertEquals(GameActivity::class.java.name to 1013, game.component?.className to game.getIntExtra("gid", 0))
    }

    @Test
    fun pushBranches() {
        val main = AppRun.launch()
        val before = GameStore.getGameById(1013)!!
        // Only a higher score is new; a lower or missing one leaves the stored game alone.
        push("game_id" to "1013", "home_score" to "3", "away_score" to "${before.awayScore}", "title" to "Old", "body" to "stale")
        push("game_id" to "1013", "title" to "No score", "body" to "none")
        assertEquals(before.homeScore to before.awayScore, GameStore.getGameById(1013)!!.run { homeScore to awayScore })
        // A push that changes no score still shows its title and body in the app.
        assertTrue(texts(main).contains("No score\nnone"))
        // On that game's own screen the message has no "View" button.
        val detail = AppRun.start(GameActivity::class.java, Intent(main, GameActivity::class.java).putExtra("gid", 1016))
        push("game_id" to "1016", "title" to "Kickoff soon", "body" to "b")
        assertTrue(texts(detail).contains("Kickoff soon\nb"))
        assertNull(snackbarButton(detail))
        toBackground(detail)
        toBackground(main)

        // Start messages word the start time, or the flag; an unknown flag keeps the body.
        val start = GameStore.getGameById(1016)!!.start.formatTime()
        // Each case sends the same start-type message. With no flag, the text words the start
        // time; "moved" is not one of the handled flags, so the body text comes through.
        val flags = listOf(null to "The game will start at $start", "delayed" to "The game is delayed",
            "postponed" to "The game is postponed", "cancelled" to "The game is cancelled",
            "delayOver" to "The delay is over, play resumes", "moved" to "body text")
        for ((flag, text) in flags) {
            push(*listOfNotNull("game_id" to "1016", "type" to "game_start_10_1016", "title" to "Bears at Lions",
                "body" to "body text", flag?.let { "flag" to it }).toTypedArray())
            // Each push replaces the notification with id 16000, so the latest text is the one
            // read.
            assertEquals(text, posted(1016)!!.text())
        }
        // With 0 in the type and no body sent, the text says the game started at its start time.
        push("game_id" to "1006", "type" to "game_start_0_1006", "title" to "t")
        assertEquals("The game started at ${GameStore.getGameById(1006)!!.start.formatTime()}", posted(1006)!!.text())

        // Nothing is posted without text, for an unknown game, or without a game id.
        push("game_id" to "1020", "home_score" to "7")
        push("game_id" to "999999", "title" to "Ghost")
        push("title" to "No game")
        assertNull(posted(1020))
        assertNull(posted(999999))
        // Only the two start messages remain: game 1020 had no title or body, 999999 is not a
        // stored game, and the last push had no id. Dividing by 1000 turns the notification ids
        // back into game ids.
        assertEquals(listOf(1006, 1016), shadowOf(manager).activeNotifications.map { it.id / 1000 }.sorted())
    }

    @Test
    fun alarmReceiverAnnouncesTheStartOnTheFavouriteTeamsChannel() {
        val main = AppRun.launch()
        // Sets up an alarm on game 1020 with gameStart 10 and score on, and adds team 21 as a
        // favourite; the start alert must use team 21's channel.
        Alarm(GameStore.getGameById(1020)!!).apply { gameStart = 10; score = true }.save()
        TeamFavorites.add(Sports.teams().getValue(21))
        // Another message in the background keeps the start alert.
        toBackground(main)
        push("game_id" to "1020", "title" to "Browns at Bears", "body" to "Kickoff moved")
        assertEquals(10, GameStore.getGameById(1020)!!.alarm!!.gameStart)
        // Runs the receiver the way a fired alarm would, with the game id as the only extra.
        AlarmReceiver().onReceive(AppRun.app, Intent(AppRun.app, AlarmReceiver::class.java).putExtra("gid", 1020))
        val game = GameStore.getGameById(1020)!!
        val notification = posted(1020)!!
        assertEquals("${game.awayTeamName} @ ${game.homeTeamName}", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("The game will start at ${game.start.formatTime()}", notification.text())
        assertEquals("chn_21", notification.channelId)
        // The start alert is given once: the stored alarm keeps its other alerts only.
        assertNull(game.alarm!!.gameStart)
        assertTrue(game.alarm!!.score)

        // A game id that is not stored posts nothing, and the receiver returns normally.
        AlarmReceiver().onReceive(AppRun.app, Intent(AppRun.app, AlarmReceiver::class.java).putExtra("gid", 424242))
        assertNull(posted(424242))
    }
}

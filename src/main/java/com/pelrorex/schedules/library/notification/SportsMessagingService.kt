/*
 * Receives Firebase push messages about games and turns them into score updates and user-visible
 * alerts. A message must carry a game_id that GameStore already knows. If no live activity exists,
 * a higher score is saved and a message with text goes to GameAlarmManager as a device
 * notification. Otherwise showGameNotification saves the score, raises AppNotification game events
 * and shows an in-app message through NotificationMgr. GameMessage wraps the raw data map and
 * builds the displayed wording.
 */
package com.pelrorex.schedules.library.notification

import android.util.Log
import android.view.View
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.extensions.formatTime
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.peristence.GameStore
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.utils.NotificationMgr
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.chicago.bears.R
import org.joda.time.DateTime

class SportsMessagingService : FirebaseMessagingService() {
    private val tag = "SportsMessagingService"

    override fun onMessageReceived(remoteMessage : RemoteMessage) {
        Log.i(tag, remoteMessage.data.toString())

        val data = remoteMessage.data ?: return

        // Without a game_id nothing can be matched, so the message is logged and dropped.
        val id = data["game_id"] ?: run {
            Log.e(tag, "Message Received, game id not present ${remoteMessage.from}, ${remoteMessage.to}")
            return
        }

        // The elvis only fires when getGame returns null, because both branches of the let yield
        // Unit.
        GameStore.getGame(id)?.let {  game ->
            val gameMessage = GameMessage(remoteMessage, game)
            val activity = SportsApp.instance.activity
            // An activity that is finishing is treated like no activity, so the alert goes to the
            // device instead of an in-app message.
            if (activity == null || activity.isFinishing) {
                // A new score is stored here too, as showGameNotification stores it.
                if (gameMessage.hasNewScore()) GameStore.saveGame(game.copy(homeScore = gameMessage.homeScore, awayScore = gameMessage.awayScore))
                queueGameMessage(gameMessage)
            } else {
                showGameNotification(gameMessage)
            }
        } ?: Log.e(tag, "Message Received, game is null ${remoteMessage.from}, ${remoteMessage.to}")

    }

    private fun queueGameMessage(gameMessage: GameMessage) {
        // Messages with neither title nor body are dropped here, even though any new score has
        // already been saved.
        if(gameMessage.hasText()) {
            GameAlarmManager.notifyDevice(gameMessage)
        }
    }

    private fun showGameNotification(gameMessage: GameMessage) {
        if(gameMessage.hasNewScore()) {
            gameMessage.game.copy(homeScore = gameMessage.homeScore, awayScore = gameMessage.awayScore).apply {
                GameStore.saveGame(this)
                AppNotification.gameUpdated(this)
                AppNotification.gamesUpdated()
            }
        }

        // Without a visible activity the message is handed on as a device notification
        val activity = SportsApp.instance.activity ?: run {
            queueGameMessage(gameMessage)
            return
        }

        // Title on the first line and the computed display text on the second.
        val message = "${gameMessage.title}\n${gameMessage.getDisplayText()}"
        // If the user is already viewing this game, a plain message is shown; otherwise a
        // view_game action opens that game's screen.
        if(activity is GameActivity && activity.game.id == gameMessage.game.id) {
            NotificationMgr.showMessage(message)
        } else {
            NotificationMgr.showMessage(message, R.string.view_game, View.OnClickListener {
                GameActivity.start(gameMessage.game.id, activity)
            })
        }
    }

    /**
     * Every property getter rereads message.data on each access; only the four flag booleans are
     * fixed once at construction.
     */
    inner class GameMessage(private val message: RemoteMessage, val game : Game) {
        val title : String
            get() = message.data["title"] ?: ""

        val body : String
            get() = message.data["body"] ?: ""

        val flag : String?
            get() = message.data["flag"]

        val homeScore : Int
            get() = (message.data["home_score"])?.toIntOrNull() ?: -1

        val awayScore : Int
            get() = (message.data["away_score"])?.toIntOrNull() ?: -1

        val type : String
            get() = message.data["type"] ?: ""

        /**
         * Flag values are matched exactly and case-sensitively; any other flag value sets none of
         * these four.
         */
        private val delayed = flag == "delayed"

        private val postponed = flag == "postponed"

        private val cancelled = flag == "cancelled"

        private val delayOver = flag == "delayOver"

        fun hasText() = title.isNotEmpty() || body.isNotEmpty()

        /**
         * True if either side's incoming score exceeds the stored one. For example, stored 14–7
         * with incoming 14–10 gives true, while incoming 14–7 gives false. A missing or
         * non-numeric score reads as -1.
         */
        fun hasNewScore() = game.homeScore < homeScore || game.awayScore < awayScore

        fun isGameStart() : Boolean {
            return type.startsWith("game_start_")
        }

        fun getDisplayText() : String {
            return when {
                isGameStart() -> {
                    if(flag.isNullOrEmpty()) {
                        // Pick the wording by where the start time lies relative to now
                        val threeMinutesAgo = DateTime.now().minusMinutes(3)
                        val threeMinutesAhead = DateTime.now().plusMinutes(3)
                        // Example: a start ten minutes ago gives game_started, one two minutes ago
                        // gives game_start_now, and one five minutes ahead gives game_will_start.
                        val resId = when {
                            game.start.isBefore(threeMinutesAgo) -> R.string.game_started
                            game.start.isAfter(threeMinutesAhead) -> R.string.game_will_start
                            else -> R.string.game_start_now
                        }

                        SportsApp.instance.getString(resId, game.start.formatTime())
                    } else {
                        // An unrecognised flag falls back to the raw body, as does every message
                        // whose type lacks the game_start_ prefix.
                        when {
                            delayed -> Util.getString(R.string.game_delayed)
                            postponed -> Util.getString(R.string.game_postponed)
                            cancelled -> Util.getString(R.string.game_cancelled)
                            delayOver -> Util.getString(R.string.game_delay_over)
                            else -> body
                        }
                    }
                }
                else -> body
            }
        }
    }
}

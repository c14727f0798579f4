/*
 * Turns a scheduled game alarm into the same game message a push would carry, so GameAlarmManager
 * shows both through one path.
 */
package com.pelrorex.schedules.library

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.pelrorex.schedules.library.notification.GameAlarmManager
import com.pelrorex.schedules.library.notification.SportsMessagingService
import com.pelrorex.schedules.library.peristence.GameStore

/**
 * Receives a game alarm (extra "gid") and posts it as a game-start notification for that game.
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra reads as -1; when GameStore finds no game for the id, nothing is posted.
        val game = GameStore.getGameById(intent.getIntExtra("gid", -1)) ?: return
        val data = mapOf("game_id" to game.id.toString(), "type" to "game_start_0",
                "title" to "${game.awayTeamName} @ ${game.homeTeamName}")
        val message = RemoteMessage.Builder("alarm").setData(data).build()
        GameAlarmManager.notifyDevice(SportsMessagingService().GameMessage(message, game))
    }
}

/*
 * Holds the notification toggles for one Alarmable, which is either a game or a team, and keeps
 * storage and push subscriptions in step with them. Saving a game alarm persists it, adds its id
 * to the Sports id set, and sets each push topic on or off for that game. Saving a team alarm also
 * copies its toggles onto an alarm for each of the team's games from yesterday over the next 15
 * days. If nothing is enabled, save turns into remove, which cancels local alarms, unsubscribes
 * topics and deletes the stored records.
 */
package com.pelrorex.schedules.library.model

import android.util.Log

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.notification.GameAlarmManager
import com.pelrorex.schedules.library.peristence.AlarmDataSource
import com.pelrorex.schedules.library.peristence.GameStore
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.PushTopicManager

import org.joda.time.LocalDate

class Alarm(val alarmable: Alarmable) {
    /**
     * Minutes before kickoff for the start reminder. Null or any negative value means there is no
     * start reminder.
     */
    var gameStart: Int? = null
    var score: Boolean = false
    val hasGameStartNotification: Boolean
        get() = (gameStart ?: -1) >= 0

    var gameEnd: Boolean = false
    var periodEnd: Boolean = false

    var overtime: Boolean = false
    var closeGame: Boolean = false
    var leadChange: Boolean = false
    var redZone: Boolean = false

    /**
     * This is true when any toggle is on. Save uses it to choose between persisting the alarm and
     * removing it.
     */
    private val hasAnyNotification: Boolean get() = periodEnd || gameEnd || score || hasGameStartNotification ||
            overtime || leadChange || closeGame || redZone


    /**
     * Undoes everything a game save sets up: the scheduled local alarm, the push topics, the
     * stored row and the in-memory id entry.
     */
    private fun removeFor(game: Game) {
        GameAlarmManager.cancelGame(game)
        PushTopicManager.unsubscribeGame(game)
        AlarmDataSource.deleteAlarm(game.alarmId)
        Sports.alarmIdSet().remove(game.alarmId)
    }

    /**
     * A game removes only its own alarm. A team first removes the alarms of its games that have
     * one, from yesterday over DAYS_TO_SET_TEAM_GAME_ALARMS days, and then removes its own record.
     * Any other Alarmable only has its record and id entry deleted.
     */
    fun remove() {
        Log.d(TAG, "remove " + alarmable + ".alarmId")
        val game = alarmable as? Game
        if (game != null) {
            removeFor(game)
        } else {
            val team = alarmable as? Team
            if (team != null) {
                val fromDate = LocalDate.now().minusDays(1)
                val games = GameStore.getGamesForTeam(team, fromDate, DAYS_TO_SET_TEAM_GAME_ALARMS)
                    .filter { it.hasAlarm }

                for (g in games) {
                    removeFor(g)
                }

                AlarmDataSource.deleteAlarm(alarmable.alarmId)
                Sports.alarmIdSet().remove(alarmable.alarmId)
            } else {
                AlarmDataSource.deleteAlarm(alarmable.alarmId)
                Sports.alarmIdSet().remove(alarmable.alarmId)
            }
        }
    }

    /**
     * This falls through to remove() when no toggle is on and saveIfEmpty is false. It also does
     * so when the alarmable is neither a Game nor a Team, even if toggles are on.
     */
    fun save(saveIfEmpty: Boolean = false) {
        if (hasAnyNotification || saveIfEmpty) {
            val game = alarmable as? Game
            if (game != null) {
                save(game)
                return
            }
            val team = alarmable as? Team
            if (team != null) {
                save(team)
                return
            }
        }
        remove()
    }

    /**
     * Copies every toggle but keeps this alarm's own alarmable. This lets a team's settings be
     * applied to each of its games.
     */
    fun updateFrom(alarm: Alarm) {
        gameStart = alarm.gameStart
        score = alarm.score
        gameEnd = alarm.gameEnd
        periodEnd = alarm.periodEnd
        overtime = alarm.overtime
        closeGame = alarm.closeGame
        leadChange = alarm.leadChange
        redZone = alarm.redZone
    }

    override fun toString(): String {
        return "Alarm{" +
                "compoundId='" + alarmable.alarmId +
                ", gameStart=" + gameStart +
                ", score=" + score +
                ", gameEnd=" + gameEnd +
                ", periodEnd=" + periodEnd +
                ", overtime=" + overtime +
                ", closeGame=" + closeGame +
                ", leadChange=" + leadChange +
                ", redZone=" + redZone +
                '}'
    }


    /**
     * Unlike the public save, this does not check hasAnyNotification, so team saves write game
     * alarms even when every toggle is off.
     */
    private fun save(game: Game) {
        Log.d(TAG, "save " + alarmable + ".alarmId")
        AlarmDataSource.saveAlarm(this)
        Sports.alarmIdSet().add(alarmable.alarmId)

        // only schedule the start push while the reminder time is still ahead
        val startPush: GamePushStart? = if ((this.gameStart ?: -1) >= 0 && !game.hasStarted) {
            // Example: the game starts at 19:00 and gameStart is 30, so the reminder time is
            // 18:30. If it is already later than 18:30, no start topic is chosen.
            val startAlarm = game.start.minusMinutes(this.gameStart!!)
            if (startAlarm.isAfterNow) GamePushStart.forMinutes(this.gameStart!!) else null
        } else {
            null
        }

        // Each start-offset topic is switched off except the one matching startPush. When
        // startPush is null, every start topic is switched off.
        for (toggle in GamePushStart.values()) {
            PushTopicManager.updateTopic(toggle.key(game.id), toggle == startPush)
        }

        PushTopicManager.updateTopic(GamePushEvents.Score.key(game.id), score)
        PushTopicManager.updateTopic(GamePushEvents.End.key(game.id), gameEnd)
        PushTopicManager.updateTopic(GamePushEvents.Period.key(game.id), periodEnd)
        PushTopicManager.updateTopic(GamePushEvents.Overtime.key(game.id), overtime)
        PushTopicManager.updateTopic(GamePushEvents.Close.key(game.id), closeGame)
        PushTopicManager.updateTopic(GamePushEvents.LeadChange.key(game.id), leadChange)
        PushTopicManager.updateTopic(GamePushEvents.RedZone.key(game.id), redZone)
    }

    /**
     * Persists the team alarm, then pushes its toggles onto each game in the window. A game's
     * stored alarm is reused if it exists, otherwise a new Alarm is made.
     */
    private fun save(team: Team) {
        Log.d(TAG, "save " + alarmable + ".alarmId")
        AlarmDataSource.saveAlarm(this)
        Sports.alarmIdSet().add(alarmable.alarmId)

        val fromDate = LocalDate.now().minusDays(1)
        val games = GameStore.getGamesForTeam(team, fromDate, DAYS_TO_SET_TEAM_GAME_ALARMS)

        for (game in games) {
            (if (game.hasAlarm) AlarmDataSource.getAlarm(game.alarmId) ?: Alarm(game) else Alarm(game))
                .also { alarmWithType ->
                    alarmWithType.updateFrom(this)
                    alarmWithType.save(game)
                }
        }

        // Only team saves log to analytics. Game saves do not.
        AnalyticsTracker.logAlarm(team)
    }

    companion object {
        private const val TAG = "Alarm"

        const val DAYS_TO_SET_TEAM_GAME_ALARMS = 15


        fun alarmableFromId(compoundId: String): Alarmable? {
            // The first five characters are treated as the prefix, so "game_42" gives id 42. An id
            // that does not parse gives 0. A string shorter than five characters makes substring
            // throw.
            val id = compoundId.substring(5).toIntOrNull() ?: 0
            return if (compoundId.startsWith("game_")) {
                GameStore.getGameById(id)
            } else {
                // Any prefix other than "game_" is looked up as a team.
                TeamDataSource.getTeamById(id)
            }
        }
    }
}

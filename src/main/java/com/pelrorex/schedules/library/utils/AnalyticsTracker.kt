/*
 * Turns app actions such as screen views, setting changes, alarm setups, shares, ad results and
 * favorite-team edits into named Crashlytics Answers custom events with string attributes. Each
 * public logger picks an event name and an optional attribute map and passes them to sendEvent,
 * either directly or through logSetting. sendEvent copies every pair onto a CustomEvent and logs
 * it. The game loggers share addGameDetails, which writes status and team names into a mutable map
 * before sending. The object keeps no state of its own, so calls need no particular order.
 */
package com.pelrorex.schedules.library.utils

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.pelrorex.schedules.library.ads.Ad
import com.pelrorex.schedules.library.ads.adType
import com.pelrorex.schedules.library.ads.networkName
import com.pelrorex.schedules.library.model.Alarmable
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.model.alarm

object AnalyticsTracker {

    fun logFirstOpen(store: String) {
        sendEvent("First Open", mapOf("store" to store))
    }

    fun logScreenView(screen: String) {
        // Screen views send no attributes, so a screen named "Settings" is logged as the event
        // "Settings Screen".
        sendEvent("$screen Screen", null)
    }

    fun logSettingToggle(setting: String, on: Boolean) {
        logSetting(
            setting,
            when (on) {
                true -> "on"
                false -> "off"
            }
        )
    }

    fun logSetting(setting: String, value: String) {
        sendEvent("Setting", mapOf(setting to value))
    }

    fun logAlarm(alarmable: Alarmable) {
        // Nothing is logged when the alarmable has no alarm. "Game Start" is added only when
        // gameStart is non-null, and every other alarm field is stored as its toString text.
        alarmable.alarm?.let { alarm ->
            val attributes = mutableMapOf<String, String>().apply {
                alarm.gameStart?.let { gameStart ->
                    put("Game Start", gameStart.toString())
                }
                put("Period End", alarm.periodEnd.toString())
                put("Game End", alarm.gameEnd.toString())
                put("Overtime", alarm.overtime.toString())
                put("Close Game", alarm.closeGame.toString())
                put("Scores", alarm.score.toString())
                put("Redzone", alarm.redZone.toString())
            }
            // The event name follows the runtime type. An Alarmable that is neither a Game nor a
            // Team gets an empty name but is still sent with the alarm attributes.
            val event = when (alarmable) {
                is Game -> {
                    addGameDetails(attributes, alarmable)
                    "Notification Game"
                }
                is Team -> {
                    attributes.put("Team", alarmable.shortName)
                    "Notification Team"
                }
                else -> ""
            }
            sendEvent(event, attributes)
        }
    }

    fun logShareGame(game: Game) {
        val attributes = HashMap<String, String>()
        addGameDetails(attributes, game)
        sendEvent("Share Game", attributes)
    }

    fun logLinkTap(link: String) {
        sendEvent("Link Tap", mapOf("link" to link))
    }

    fun logAdImpression(ad: Ad) {
        val attributes = mapOf("network" to networkName(ad), "type" to adType(ad))
        sendEvent("Ad Impression", attributes)
    }

    fun logAdFailed(ad: Ad) {
        val attributes = mapOf("network" to networkName(ad), "type" to adType(ad))
        sendEvent("Ad Failed", attributes)
    }

    fun logFavoriteTeam(team: String, added: Boolean) {
        val attributes = HashMap<String, String>().apply {
            // Exactly one key, "Added" or "Removed", is set, and the team string is its value.
            when (added) {
                true -> put("Added", team)
                false -> put("Removed", team)
            }
        }
        sendEvent("Favorite Team", attributes)
    }

    fun logGameView(game: Game) {
        val attributes = HashMap<String, String>()
        addGameDetails(attributes, game)
        sendEvent("Game View", attributes)
    }

    fun logTeamView(team: Team) {
        sendEvent("Team View", mapOf("Team" to team.shortName))
    }

    fun logGameViewTab(game: Game, tab: CharSequence) {
        // The tab label is turned into a String because attributes hold only String values.
        sendEvent("Game View Tab", mapOf("Tab" to tab.toString()))
    }

    fun logTeamViewTab(team: Team, tab: CharSequence) {
        sendEvent("Team View Tab", mapOf("Tab" to tab.toString()))
    }

    fun logGameList(filter: String) {
        sendEvent("Game List", mapOf("filter" to filter))
    }

    // Live games report "in progress" instead of their stored status
    private fun gameStatus(game: Game): String {
        return if (game.isLive) {
            "in progress"
        } else {
            // Non-live games use their stored status in lowercase, so "Final" is sent as "final".
            game.status.lowercase()
        }
    }

    private fun addGameDetails(attributes: MutableMap<String, String>, game: Game?) {
        // A null game leaves the map unchanged. The home and away teams are each added only when
        // present.
        game?.let {
            attributes.put("Game Status", gameStatus(game))
            game.homeTeam?.let { team ->
                attributes.put("Home Team", team.shortName)
            }
            game.awayTeam?.let { team ->
                attributes.put("Away Team", team.shortName)
            }
        }
    }

    private fun sendEvent(name: String, attributes: Map<String, String>?) {
        val event = CustomEvent(name)
        // A null map skips this loop, so the event is logged by name only.
        attributes?.forEach {
            event.putCustomAttribute(it.key, it.value)
        }
        // Logs the finished event through the shared Answers instance.
        Answers.getInstance().logCustom(event)
    }
}

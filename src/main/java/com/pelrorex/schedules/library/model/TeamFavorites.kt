/*
 * Keeps the favorite team ids in memory, loaded once from the preference file as a comma-separated
 * string when the object is first used. Each add or remove goes through afterUpdate, which writes
 * the set back, refreshes the notification channels, signals that teams changed and logs the
 * change.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.notification.GameAlarmManager
import com.pelrorex.schedules.library.peristence.Persistence
import com.pelrorex.schedules.library.utils.AnalyticsTracker

object TeamFavorites {
    private const val KEY = "team_ids"

    var teamIds: MutableSet<Int> = mutableSetOf()

    init {
        // Non-numeric pieces are dropped, and a missing or blank value leaves the set empty.
        Persistence.preferenceFile.read(KEY)?.let { str ->
            if (str.isNotBlank()) {
                teamIds = str.split(",").mapNotNull { it.toIntOrNull() }.toMutableSet()
            }
        }
    }

    private fun afterUpdate(team: Team) {
        save()
        GameAlarmManager.updateTeamChannels(SportsApp.instance)
        AppNotification.teamsUpdated()

        // This runs after the set has changed, so isFavorite reports the new state.
        AnalyticsTracker.logFavoriteTeam(team.fullName, isFavorite(team))
    }

    fun add(team: Team) {
        teamIds.add(team.id)
        afterUpdate(team)
    }

    val allTeamIdsToString: String?
        get() = if (teamIds.isNotEmpty()) teamIds.joinToString(",") else null

    fun isFavorite(team: Team) = isFavorite(team.id)

    fun remove(team: Team) {
        teamIds.remove(team.id)
        afterUpdate(team)
    }

    fun save() {
        Persistence.preferenceFile.write(KEY, teamIds.joinToString(","))
    }

    fun toggle(team: Team) {
        if (teamIds.contains(team.id)) {
            remove(team)
        } else {
            add(team)
        }
    }

    fun isFavorite(teamId: Int) = teamIds.contains(teamId)
}

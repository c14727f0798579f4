/*
 * Converts a legacy single Filter stored in CacheStore into the GameFilter list format and saves
 * it. The old entry is removed before anything is checked, so the migration runs once and a None
 * filter is simply dropped.
 */
package com.pelrorex.schedules.library.global

import android.util.Log
import com.pelrorex.schedules.library.model.Filter
import com.pelrorex.schedules.library.model.GameFilter
import com.pelrorex.schedules.library.model.GameFilterType
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.utils.CacheStore

@Suppress("DEPRECATION")
fun Initialization.migrateFilters() {
    val filter = CacheStore.filter
    if (filter != null) { // we had a filter saved, migrate it
        Log.e("InitializationTask", "migrate!")

        CacheStore.removeValue("Filter")

        if (filter.filterType == Filter.Type.None) {
            // no filter to migrate
            return
        }

        when (filter.filterType) {
            Filter.Type.Conference -> GameFilter.save(listOf(GameFilter(GameFilterType.conference, filter.filterValue)))
            Filter.Type.Division -> GameFilter.save(listOf(GameFilter(GameFilterType.division, filter.filterValue)))
            Filter.Type.Team -> GameFilter.save(listOf(GameFilter(GameFilterType.team, filter.filterValue)))
            // Rankings carries no value of its own, so 0 is stored.
            Filter.Type.Rankings -> GameFilter.save(listOf(GameFilter(GameFilterType.rankings, 0)))
            Filter.Type.FavoriteTeams -> {
                // Team ids are converted with toInt; with no favorites nothing is saved.
                val filters = TeamFavorites.teamIds.map { GameFilter(GameFilterType.team, it.toInt()) }
                if (filters.isNotEmpty()) {
                    GameFilter.save(filters)
                }
            }
            else -> {
            }
        }
    }
}

package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.utils.CacheStore

/**
 * value is the id for conference, division and team filters, the CollegeDivision ordinal for
 * collegeDivision, and 0 otherwise.
 */
data class GameFilter(val type: GameFilterType, val value: Int) {

    val isTeam: Boolean
        get() = type == GameFilterType.team

    val isDivision: Boolean
        get() = type == GameFilterType.division

    val isConference: Boolean
        get() = type == GameFilterType.conference

    companion object {
        /**
         * Read from CacheStore on every access; nothing is held in memory here.
         */
        val all: List<GameFilter>
            get() = CacheStore.loadGameFilters()

        /**
         * Saves first, so anything reacting to filterUpdated reads the new list through all.
         */
        fun save(filters: List<GameFilter>) {
            CacheStore.saveGameFilters(filters)
            AppNotification.filterUpdated()
        }
    }
}

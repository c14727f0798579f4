/*
 * Stores app state as JSON in the preference file through Persistence, serializing with the shared
 * Moshi instance from JsonAdapters. Settings, filter, stats and polls are written under their
 * class and read back through the class-based read of the same file. Standings and game filters
 * are lists, so they need a parameterized Moshi type and use fixed string keys. Every save is
 * synchronized on this object so concurrent writers cannot interleave, while the getters and
 * removeValue take no lock.
 */
package com.pelrorex.schedules.library.utils

import com.pelrorex.schedules.library.model.Filter
import com.pelrorex.schedules.library.model.GameFilter
import com.pelrorex.schedules.library.model.Polls
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Standings
import com.pelrorex.schedules.library.network.responses.StatsData
import com.pelrorex.schedules.library.peristence.Persistence
import com.squareup.moshi.Types

object CacheStore {

    /**
     * Reads from the preference file on every access; nothing is cached in this object.
     */
    val settings: Settings?
        get() = Persistence.preferenceFile.read(Settings::class.java)

    @Synchronized
    fun saveSettings(settings: Settings) {

        val jsonAdapter = JsonAdapters.moshi.adapter(Settings::class.java)
        val json = jsonAdapter.toJson(settings)
        saveJson(Settings::class.java, json)
    }

    val standings: List<Standings>?
        get() {

            val json = Persistence.preferenceFile.read("standings")
            if (json != null) {
                // Lists lose their element type at runtime, so the adapter is built for a list of
                // Standings explicitly rather than from a class.
                val type = Types.newParameterizedType(MutableList::class.java, Standings::class.java)
                val jsonAdapter = JsonAdapters.moshi.adapter<List<Standings>>(type)
                return jsonAdapter.fromJson(json)
            }

            // Null means nothing is stored under the standings key.
            return null
        }

    @Synchronized
    fun saveStandings(standings: List<Standings>) {

        val type = Types.newParameterizedType(MutableList::class.java, Standings::class.java)
        val jsonAdapter = JsonAdapters.moshi.adapter<List<Standings>>(type)
        val json = jsonAdapter.toJson(standings)
        Persistence.preferenceFile.write("standings", json)
    }

    val filter: Filter?
        get() = Persistence.preferenceFile.read(Filter::class.java)

    val statsData: StatsData?
        get() = Persistence.preferenceFile.read(StatsData::class.java)

    @Synchronized
    fun saveStatsData(statsData: StatsData) {

        val jsonAdapter = JsonAdapters.moshi.adapter(StatsData::class.java)
        val json = jsonAdapter.toJson(statsData)
        saveJson(StatsData::class.java, json)
    }

    val polls: Polls?
        get() = Persistence.preferenceFile.read(Polls::class.java)

    @Synchronized
    fun savePolls(polls: Polls) {

        val jsonAdapter = JsonAdapters.moshi.adapter(Polls::class.java)
        val json = jsonAdapter.toJson(polls)
        saveJson(Polls::class.java, json)
    }

    /**
     * Writes under the class rather than a string key; the class-based getters above read through
     * the same class.
     */
    private fun saveJson(clazz: Class<*>, json: String) {

        Persistence.preferenceFile.write(clazz, json)
    }

    fun removeValue(key: String) {

        Persistence.preferenceFile.remove(key)
    }

    @Synchronized
    fun saveFilter(filter: Filter) {

        val jsonAdapter = JsonAdapters.moshi.adapter(Filter::class.java)
        val json = jsonAdapter.toJson(filter)
        saveJson(Filter::class.java, json)
    }

    @Synchronized
    fun saveGameFilters(filters: List<GameFilter>) {
        val type = Types.newParameterizedType(MutableList::class.java, GameFilter::class.java)
        val jsonAdapter = JsonAdapters.moshi.adapter<List<GameFilter>>(type)
        val json = jsonAdapter.toJson(filters)
        Persistence.preferenceFile.write("game_filters", json)
    }

    /**
     * Never returns null: a missing entry or a stored JSON null yields an empty list, but
     * malformed JSON makes fromJson throw instead.
     */
    fun loadGameFilters(): List<GameFilter> {
        val json = Persistence.preferenceFile.read("game_filters")
        if (json != null) {
            val type = Types.newParameterizedType(List::class.java, GameFilter::class.java)
            val jsonAdapter = JsonAdapters.moshi.adapter<List<GameFilter>>(type)
            return jsonAdapter.fromJson(json) ?: emptyList<GameFilter>()
        }

        return emptyList<GameFilter>()
    }
}

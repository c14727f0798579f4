package com.pelrorex.schedules.library.network.responses

import com.pelrorex.schedules.library.model.stats.StatCategory
import com.pelrorex.schedules.library.model.stats.StatRow
import com.pelrorex.schedules.library.model.stats.TopStat
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The league's player and team stats by category, as /req/stats sends them.
 */
@JsonClass(generateAdapter = true)
data class StatsData(
    @Json(name = "p") val players: List<StatCategory> = emptyList(),
    @Json(name = "t") val teams: List<StatCategory> = emptyList()
) {
    fun categories(players: Boolean) = if (players) this.players else teams

    fun playerStatsForCategory(category: String, index: Int) = statsForCategory(true, category, index)

    fun teamStatsForCategory(category: String, index: Int) = statsForCategory(false, category, index)

    // The header row, then every player or team ordered by the column.
    private fun statsForCategory(players: Boolean, category: String, index: Int): List<StatRow>? {
        // Matches the category by its exact name, and returns null rather than an empty list when
        // none matches.
        val cat = categories(players).firstOrNull { it.name == category } ?: return null
        // The header row comes first even when the category has no items.
        return listOf(cat.headerRow) + cat.sortedBy(index).map { cat.rowFor(it, players) }
    }

    // Pairs of header row and value row, one per category the team appears in; ranks are the
    // team's place in each column.
    fun teamStatsForTeam(teamId: Int): List<StatRow>? = teams.flatMap { cat ->
        val item = cat.items.firstOrNull { it.teamId == teamId } ?: return@flatMap emptyList()
        // The 1-based place in sortedBy's order for each column, e.g. 3 when two teams sort ahead.
        // A tie in value still gets the place sortedBy gives it.
        val ranks = cat.headers.indices.map { cat.sortedBy(it).indexOf(item) + 1 }
        listOf(cat.headerRow, cat.rowFor(item, false, ranks))
    }.ifEmpty { null }

    // For each leader column of the category: a header, then the top five.
    fun topStats(players: Boolean, categoryIndex: Int, count: Int = 5): List<TopStat> {
        val cat = categories(players).getOrNull(categoryIndex) ?: return emptyList()
        // Only leader columns get a section. Each holds at most count items, and fewer when the
        // category has fewer.
        return cat.headers.indices.filter { cat.headers[it].isLeaderStat }.flatMap { column ->
            listOf(TopStat(cat.headerRow, column, 0, true)) +
                cat.sortedBy(column).take(count).mapIndexed { i, item -> TopStat(cat.rowFor(item, players), column, i + 1) }
        }
    }
}

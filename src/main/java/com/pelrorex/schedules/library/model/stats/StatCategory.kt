package com.pelrorex.schedules.library.model.stats

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Player
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A stats category (e.g. "Passing"): its column headers and one StatItem per player or team, whose
 * stats line up with the headers.
 */
@JsonClass(generateAdapter = true)
data class StatCategory(
    @Json(name = "n") val name: String = "",
    @Json(name = "h") val headers: List<StatHeader> = emptyList(),
    @Json(name = "i") val items: List<StatItem> = emptyList()
) {
    val headerRow: StatRow
        get() = StatRow(name, headers)

    // Best first: descending columns put the highest value first.
    fun sortedBy(column: Int): List<StatItem> {
        // Missing or non-numeric values sort as 0.0. sortedBy is stable, so ties keep item order.
        val sorted = items.sortedBy { it.stats.getOrNull(column)?.toDoubleOrNull() ?: 0.0 }
        // Reversing also flips ties, e.g. a=3, b=5, c=3 gives b, c, a.
        return if (headers.getOrNull(column)?.isDescending == true) sorted.reversed() else sorted
    }

    /**
     * With player false, the row gets the team from item.teamId instead of a Player.
     */
    fun rowFor(item: StatItem, player: Boolean, ranks: List<Int>? = null) = StatRow(
        values = item.stats, ranks = ranks,
        player = if (player) Player(item.name, item.position, item.teamId) else null,
        team = if (player) null else Sports.teams()[item.teamId])
}

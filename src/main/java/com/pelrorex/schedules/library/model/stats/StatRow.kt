package com.pelrorex.schedules.library.model.stats

import com.pelrorex.schedules.library.model.Player
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.ui.stats.SingleStatTable

/**
 * A header row carries the category and its headers; a data row carries a player's or a team's
 * values, with ranks for team rows.
 */
class StatRow(
    val category: String? = null,
    val headers: List<StatHeader>? = null,
    val values: List<String>? = null,
    val ranks: List<Int>? = null,
    val player: Player? = null,
    val team: Team? = null
) : SingleStatTable.StatItem {
    /**
     * A non-null headers list, even an empty one, makes this a header row.
     */
    override fun isHeader() = headers != null
}

/*
 * Column header for a stats table, read from short JSON keys, with two flags derived from integer
 * codes.
 */
package com.pelrorex.schedules.library.model.stats

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatHeader(
    @Json(name = "s")
    val shortLabel: String? = null,
    @Json(name = "l")
    val longLabel: String? = null,
    @Json(name = "o")
    val order: Int? = null,
    @Json(name = "ls")
    val leaderStat: Int? = null) {
    /**
     * Only an order of exactly 1 counts as true. A null order, or any other value, gives false.
     */
    val isDescending get() = order == 1
    /**
     * Only a leaderStat of 1 makes this true. A value of 0, 2 or null gives false.
     */
    val isLeaderStat get() = leaderStat == 1
}

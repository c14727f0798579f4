/*
 * A player's name, position and team id from stats JSON, with a label for tables and a lookup of
 * the team.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.Sports
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Player(
    @Json(name = "n") val name: String = "",
    @Json(name = "p") val position: String? = null,
    @Json(name = "t") val teamId: Int = 0
) {
    // e.g. "J. Fields, QB"
    val labelForTable: String
        get() = if (position.isNullOrBlank()) name else "$name, $position"

    /**
     * teamId defaults to 0 when the JSON has none, so the lookup still runs with that id.
     */
    val team: Team?
        get() = Sports.teams()[teamId]
}

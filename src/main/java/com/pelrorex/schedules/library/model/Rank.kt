/*
 * Pairs a team id with its rank, read from JSON keys t and r, and team looks up the id in
 * Sports.teams().
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.Sports
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Rank(
        @Json(name = "t") val teamId: Int,
        @Json(name = "r") val rank: Int
) {
    val team: Team
        get() = Sports.teams()[teamId] as Team
}

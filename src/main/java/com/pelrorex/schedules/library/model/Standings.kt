package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One standings table (e.g. by division); its rows mix header rows and team rows.
 */
@JsonClass(generateAdapter = true)
data class Standings(
    @Json(name = "n") val name: String? = null,
    @Json(name = "r") val rows: List<StandingsRow>? = null,
    @Json(name = "hr") val hasRanks: Boolean? = null
)

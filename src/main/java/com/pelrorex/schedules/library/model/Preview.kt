/*
 * Holds a preview's matchup comparison rows and away and home player stat rows, each nullable and
 * mapped to one-letter JSON keys.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Preview(
        @Json(name = "m")
        val matchup: List<ComparisonRow>? = null,
        @Json(name = "a")
        val awayPlayerStats: List<PlayerStatRow>? = null,
        @Json(name = "h")
        val homePlayerStats: List<PlayerStatRow>? = null
)

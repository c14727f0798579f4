package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A player's line in a game preview; values[0] is the label the header row shows.
 */
@JsonClass(generateAdapter = true)
data class PlayerStatRow(
    @Json(name = "p") val player: Player? = null,
    @Json(name = "v") val values: List<String>? = null
)

package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A baseball player line; also used for the batter and the one on deck.
 */
@JsonClass(generateAdapter = true)
data class Pitcher(
    @Json(name = "n") val name: String? = null,
    @Json(name = "r") val record: String? = null,
    @Json(name = "sl") val statLine: String? = null,
    @Json(name = "ap") val atPlateLine: String? = null
) {
    // e.g. "CHC Hendricks (5-3)"
    fun probableLine(team: Team?): String =
        listOfNotNull(team?.shortName, name, record?.let { "($it)" }).joinToString(" ")
}

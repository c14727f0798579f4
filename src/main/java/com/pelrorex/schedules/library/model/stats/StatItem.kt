/*
 * Mutable row of one stats entry, read from short JSON keys. Every property has a default, so
 * absent keys yield empty strings, a teamId of 0, a leader of 1 and an empty stats list.
 */
package com.pelrorex.schedules.library.model.stats

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatItem(
    @Json(name = "n")
    var name: String = "",
    @Json(name = "p")
    var position: String = "",
    @Json(name = "t")
    var teamId: Int = 0,
    @Json(name = "l")
    var leader: Int = 1,
    @Json(name = "i")
    var externalId: String = "",
    @Json(name = "s")
    var stats: List<String> = emptyList())

/*
 * One labelled inning of baseball play-by-play with its plays, in the list order the JSON gives.
 */
package com.pelrorex.schedules.library.model.baseball

import com.pelrorex.schedules.library.model.Play
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Inning(
    @Json(name = "l") val label: String? = null,
    @Json(name = "p") val plays: List<Play>? = null
)

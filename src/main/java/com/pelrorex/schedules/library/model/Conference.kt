package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * collegeDivision is null outside college leagues.
 */
@JsonClass(generateAdapter = true)
data class Conference(
    @Json(name = "id") val id: Int = 0,
    @Json(name = "n") val name: String? = null,
    @Json(name = "sn") val shortName: String? = null,
    @Json(name = "cd") val collegeDivision: CollegeDivision? = null
)

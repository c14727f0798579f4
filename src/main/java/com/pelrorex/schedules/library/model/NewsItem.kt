/*
 * One news story's title, summary, image and link, as decoded from the short JSON keys.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NewsItem(
    @Json(name = "t") val title: String? = null,
    @Json(name = "s") val summary: String? = null,
    @Json(name = "i") val img: String? = null,
    @Json(name = "u") val link: String? = null
)

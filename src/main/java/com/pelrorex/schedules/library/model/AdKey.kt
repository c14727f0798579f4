/*
 * Holds four optional ad key strings that Moshi reads and writes under the one-letter JSON names
 * k, b, c and n.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdKey(
    @Json(name = "k") val appKey: String? = null,
    @Json(name = "b") val bannerKey: String? = null,
    @Json(name = "c") val bannerAltKey: String? = null,
    @Json(name = "n") val nativeKey: String? = null
)

/*
 * Holds game weather text and combines it into one blurb, in which indoors, when set, replaces
 * conditions and winds entirely.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Weather(
    @Json(name = "c")
    var conditions: String? = null,
    @Json(name = "w")
    var winds: String? = null,
    @Json(name = "i")
    var indoors: String? = null
) {
    val blurb: String?
        get() {
            indoors?.let { return it }

            var weather = conditions

            // Without conditions, winds alone are dropped and blurb is null; with both, "Sunny"
            // and "NW 5" give "Sunny, NW 5".
            if (weather != null) {
                winds?.let { weather += ", $it" }
            }
            return weather
        }
}

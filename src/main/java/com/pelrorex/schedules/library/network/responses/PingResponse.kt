/*
 * Holds the server time sent under the JSON key "dt", empty when missing.
 */
package com.pelrorex.schedules.library.network.responses

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PingResponse(
    @Json(name = "dt")
    val serverTime: String = ""
)

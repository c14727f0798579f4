/*
 * A Moshi-parsed division of a conference, linked to it by conferenceId; JSON fields that are
 * missing take the defaults.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Division(
    @Json(name = "id") val id: Int = 0,
    @Json(name = "cid") val conferenceId: Int = 0,
    @Json(name = "n") val name: String? = null,
    @Json(name = "dn") val displayName: String? = null
)

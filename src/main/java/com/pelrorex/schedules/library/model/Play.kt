/*
 * One play-by-play entry, as an Inning lists it: the acting team, event, description, score and
 * time, plus a team lookup and a single joined text line.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.Sports
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Play(
    @Json(name = "t") val teamId: Int? = null,
    @Json(name = "e") val event: String? = null,
    @Json(name = "d") val description: String? = null,
    @Json(name = "s") val score: String? = null,
    @Json(name = "td") val timeDisplay: String? = null,
    @Json(name = "tm") val time: String? = null
) {
    /**
     * Null when teamId is null; otherwise the entry Sports.teams() holds for that id, looked up on
     * each access.
     */
    val team: Team?
        get() = teamId?.let { Sports.teams()[it] }

    // Starts with the event, which HockeyPlayView sets in bold.
    fun getFullDescription(): String = listOfNotNull(event, description).joinToString(" ")
}

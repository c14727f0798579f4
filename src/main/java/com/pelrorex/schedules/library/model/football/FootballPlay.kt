/*
 * One football play inside a drive: quarter, clock, down and distance, yard line, description,
 * scoring flag and score type, and the team involved.
 */
package com.pelrorex.schedules.library.model.football

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Team
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FootballPlay(
    @Json(name = "q") val quarter: Int? = null,
    @Json(name = "tm") val time: String? = null,
    @Json(name = "dd") val downAndDistance: String? = null,
    @Json(name = "yl") val yardLine: String? = null,
    @Json(name = "d") val description: String? = null,
    @Json(name = "sp") val scoringPlay: Boolean? = null,
    @Json(name = "t") val teamId: Int? = null,
    @Json(name = "st") val scoreType: String? = null
) {
    /**
     * Null when teamId is null; otherwise whatever Sports.teams() holds for that id.
     */
    val team: Team?
        get() = teamId?.let { Sports.teams()[it] }
}

/*
 * One football drive: the team with the ball, the play count, yards, time and result, the field
 * position and the drive's plays. GameActivity lists each drive followed by its plays.
 */
package com.pelrorex.schedules.library.model.football

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Team
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Drive(
    @Json(name = "t") val teamId: Int? = null,
    @Json(name = "np") val numPlays: Int = 0,
    @Json(name = "y") val yardsGained: Int? = null,
    @Json(name = "tm") val time: String? = null,
    @Json(name = "r") val result: String? = null,
    @Json(name = "fi") val fieldInfo: FootballFieldInfo? = null,
    @Json(name = "p") val plays: List<FootballPlay>? = null
) {
    /**
     * Null when teamId is null; otherwise whatever Sports.teams() holds for that id.
     */
    val team: Team?
        get() = teamId?.let { Sports.teams()[it] }
}

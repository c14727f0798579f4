/*
 * Where the ball is on a football field: which team has it, the yards from either goal end, yards
 * to go, and flags for a touchdown, goal-to-go or a field the view should hide.
 */
package com.pelrorex.schedules.library.model.football

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Team
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Yards are counted on a 100-yard field from the possessing team's goal end.
 */
@JsonClass(generateAdapter = true)
data class FootballFieldInfo(
    @Json(name = "h") val hideField: Boolean = false,
    @Json(name = "pt") val possessionTeamId: Int? = null,
    @Json(name = "td") val isTouchdown: Boolean = false,
    @Json(name = "ye") val yardsFromGoalEnd: Int? = null,
    @Json(name = "ys") val yardsFromGoalStart: Int? = null,
    @Json(name = "ytg") val yardsToGo: Int? = null,
    @Json(name = "ag") val isAndGoal: Boolean = false
) {
    /**
     * Null when possessionTeamId is null; otherwise the entry Sports.teams() holds for that id.
     */
    val possessionTeam: Team?
        get() = possessionTeamId?.let { Sports.teams()[it] }
}

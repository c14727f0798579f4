package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ui.standings.StandingsTable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A row without a team is a header row; its first value is the label (e.g. "NFC North").
 */
@JsonClass(generateAdapter = true)
data class StandingsRow(
    @Json(name = "v") val values: List<String>? = null,
    @Json(name = "rk") val rank: Int? = null,
    @Json(name = "t") val teamId: Int? = null,
    @Json(name = "c") val conferenceId: Int? = null
) : StandingsTable.StandingsItem {

    /**
     * Header rows are told apart only by a missing teamId, not by rank or values.
     */
    val isHeaderRow: Boolean
        get() = teamId == null

    /**
     * Null for header rows and for ids that no loaded team has.
     */
    val team: Team?
        get() = teamId?.let { Sports.teams()[it] }
}

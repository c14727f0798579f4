/*
 * Moshi-generated model for the /req/app payload, mapping short JSON keys to named properties.
 */
package com.pelrorex.schedules.library.network.responses

import com.pelrorex.schedules.library.model.AdKey
import com.pelrorex.schedules.library.model.AlertInfo
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.League
import com.pelrorex.schedules.library.model.Rank
import com.pelrorex.schedules.library.model.Standings
import com.pelrorex.schedules.library.model.Team
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A missing key takes its default: false for the flags, an empty season, an empty waterfalls map
 * and null for the other collections and alertInfo. An explicit JSON null for a non-null property
 * such as wf or s makes the generated adapter throw instead of using the default.
 */
@JsonClass(generateAdapter = true)
data class AppUpdateResponse(
    @Json(name = "h") val showHiddenFeatures: Boolean = false,
    @Json(name = "p") val showPlayerPics: Boolean = false,
    @Json(name = "s") val season: String = "",
    @Json(name = "leagues") val leagues: List<League>? = null,
    @Json(name = "teams") val teams: List<Team>? = null,
    @Json(name = "games") val games: List<Game>? = null,
    @Json(name = "wf") val waterfalls: Map<Int, List<String>> = mapOf(),
    @Json(name = "rg") val gameIdsToRemove: List<Int>? = null,
    @Json(name = "st") val standings: List<Standings>? = null,
    @Json(name = "pl") val polls: Map<String, List<Rank>>? = null,
    @Json(name = "su") val showUpgrade: Boolean = false,
    @Json(name = "ak") val adKeys: Map<String, AdKey>? = null,
    @Json(name = "al") val alertInfo: AlertInfo? = null
) : AbstractRecordsResponse()

/*
 * Holds one game's decoded play, score and status data; every property is nullable and stays null
 * when its JSON key is absent.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.model.baseball.BaseballPlaysStatus
import com.pelrorex.schedules.library.model.baseball.Inning
import com.pelrorex.schedules.library.model.football.Drive
import com.pelrorex.schedules.library.model.football.FootballPlay
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set, Moshi uses GamePlaysJsonAdapter, which reads and writes the short keys
 * named in each Json annotation.
 */
@JsonClass(generateAdapter = true)
data class GamePlays(
    @Json(name = "p") val plays: List<Play>? = null,
    @Json(name = "s") val scores: List<Play>? = null,
    @Json(name = "pe") val penaltyPlays: List<Play>? = null,
    @Json(name = "fp") val drives: List<Drive>? = null,
    @Json(name = "fs") val footballScores: List<FootballPlay>? = null,
    @Json(name = "bp") val innings: List<Inning>? = null,
    @Json(name = "bs") val baseballScores: List<Inning>? = null,
    @Json(name = "bst") val baseballPlaysStatus: BaseballPlaysStatus? = null
)

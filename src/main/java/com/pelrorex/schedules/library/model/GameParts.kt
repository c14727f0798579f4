package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// The parts of a Game that GameJsonAdapter reads.

@JsonClass(generateAdapter = true)
data class Odds(
    @Json(name = "s") val spread: String? = null,
    @Json(name = "ml") val homeMoneyLine: String? = null,
    @Json(name = "t") val total: String? = null
) {
    // The spread is shown when there is one, the money line otherwise.
    val useSpread: Boolean
        get() = !spread.isNullOrBlank()

    /**
     * A total alone counts, so odds can show with neither spread nor money line.
     */
    val hasOdds: Boolean
        get() = useSpread || !homeMoneyLine.isNullOrBlank() || !total.isNullOrBlank()

    /**
     * Follows useSpread: a blank spread falls back to the money line, which may also be null.
     */
    val spreadOrMoneyline: String?
        get() = if (useSpread) spread else homeMoneyLine
}

/**
 * Probable pitchers for the game list; either side may be absent.
 */
@JsonClass(generateAdapter = true)
data class ListPreview(
    @Json(name = "a") val awayProbable: Pitcher? = null,
    @Json(name = "h") val homeProbable: Pitcher? = null
)

/**
 * Open for the sport-specific live blocks; fields are vars so subclasses carry them in JSON.
 */
@JsonClass(generateAdapter = true)
open class LiveStatus {
    @Json(name = "tk")
    var ticker: String? = null

    @Json(name = "l1")
    var statusLine1: String? = null
}

// Carries nothing the app shows yet.
@JsonClass(generateAdapter = true)
class ListComplete

/**
 * The pitchers are the baseball decisions.
 */
@JsonClass(generateAdapter = true)
data class Boxscore(
    @Json(name = "ls") val linescore: List<LinescoreColumn>? = null,
    @Json(name = "ts") val teamStats: List<ComparisonRow>? = null,
    @Json(name = "w") val winningPitcher: Pitcher? = null,
    @Json(name = "l") val losingPitcher: Pitcher? = null,
    @Json(name = "s") val savingPitcher: Pitcher? = null
)

/*
 * Football's live block: the state, quarter, clock, timeouts and field position on top of
 * LiveStatus's ticker and status line. liveStatus turns these into the text shown for the game,
 * and the possession checks compare the field's possession team with a game's home and away ids.
 */
package com.pelrorex.schedules.library.model.football

import com.pelrorex.schedules.library.extensions.QuarterText
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.HomeAwayValues
import com.pelrorex.schedules.library.model.LiveStatus
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * state is "pregame", "warmup", "live" or "halftime"; ticker and statusLine1 come from LiveStatus.
 */
@JsonClass(generateAdapter = true)
class FootballLiveStatus(
    @Json(name = "s") val state: String? = null,
    @Json(name = "q") val quarter: Int? = null,
    @Json(name = "cl") val clock: String? = null,
    @Json(name = "to") val timeOuts: HomeAwayValues? = null,
    @Json(name = "fi") val fieldInfo: FootballFieldInfo? = null
) : LiveStatus() {

    /**
     * Compared as exact strings, so any other state text falls through to the clock text.
     */
    fun isHalftime() = state == "halftime"

    fun isPregameOrWarmup() = state == "pregame" || state == "warmup"

    // e.g. "5:32 2nd"; the game header puts the quarter on its own line.
    fun liveStatus(header: Boolean): String = when {
        // Halftime is tested first, so a halftime state never shows a clock.
        isHalftime() -> "Halftime"
        // Both pregame and warmup show the same "Pregame" text.
        isPregameOrWarmup() -> "Pregame"
        else -> listOfNotNull(clock, quarter?.let { QuarterText.format(it) }).joinToString(if (header) "\n" else " ")
    }

    /**
     * Compares the possessing team id with the game's home id.
     */
    fun isHomePossession(game: Game) = fieldInfo?.possessionTeamId == game.homeId

    /**
     * Compares the possessing team id with the game's away id.
     */
    fun isAwayPossession(game: Game) = fieldInfo?.possessionTeamId == game.awayId
}

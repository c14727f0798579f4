/*
 * The baseball at-bat state: the pitcher, the batter and the hitter on deck, each reusing Pitcher
 * for name, record and stat lines.
 */
package com.pelrorex.schedules.library.model.baseball

import com.pelrorex.schedules.library.model.Pitcher
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BaseballPlaysStatus(
    @Json(name = "p") val pitcher: Pitcher? = null,
    @Json(name = "b") val batter: Pitcher? = null,
    @Json(name = "o") val onDeck: Pitcher? = null
)

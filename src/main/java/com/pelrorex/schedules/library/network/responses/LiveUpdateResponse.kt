package com.pelrorex.schedules.library.network.responses

import com.pelrorex.schedules.library.model.Game
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The games in progress or about to start, with the team records.
 */
@JsonClass(generateAdapter = true)
class LiveUpdateResponse(@Json(name = "games") val games: List<Game>? = null) : AbstractRecordsResponse()

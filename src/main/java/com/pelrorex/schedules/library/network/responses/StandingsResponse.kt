/*
 * The standings tables a request returns, together with the team records that
 * AbstractRecordsResponse carries.
 */
package com.pelrorex.schedules.library.network.responses

import com.pelrorex.schedules.library.model.Standings
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class StandingsResponse(@Json(name = "st") val standings: List<Standings>? = null) : AbstractRecordsResponse()

/*
 * Holds the server time, status and record maps shared by response types. An absent key leaves a
 * string empty or a map null.
 */
package com.pelrorex.schedules.library.network.responses

import com.squareup.moshi.Json

abstract class AbstractRecordsResponse {
    @Json(name = "dt")
    var serverTime: String = ""

    @Json(name = "status")
    var status: String = ""

    @Json(name = "rs")
    var records: Map<Int, String>? = null

    @Json(name = "sr")
    var seriesRecords: Map<Int, Map<String, String>>? = null
}

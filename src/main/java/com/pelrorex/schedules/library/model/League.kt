/*
 * Holds a league's identity and season boundary dates, mapped from short JSON keys, and lazily
 * loads its conferences from ConferenceStore.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.peristence.ConferenceStore
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.joda.time.LocalDate

@JsonClass(generateAdapter = true)
data class League(
    @Json(name = "id") val id: Int,
    @Json(name = "n") val name: String,
    @Json(name = "sn") val shortName: String,
    @Json(name = "s") val season: String,
    @Json(name = "sp") val sport: String,
    @Json(name = "pre") val preSeasonStart: LocalDate,
    @Json(name = "reg") val regularSeasonStart: LocalDate,
    @Json(name = "psts") val postSeasonStart: LocalDate,
    @Json(name = "pste") val postSeasonEnd: LocalDate
) {

    @Transient var _conferences: List<Conference>? = null

    val conferences: List<Conference>
        get() {
            _conferences?.let { return it }

            _conferences = ConferenceStore.conferences

            // The cache is filled only when ConferenceStore returns non-null; otherwise an empty
            // list is returned and the store is asked again on the next access.
            return _conferences
                ?: emptyList()
        }
}

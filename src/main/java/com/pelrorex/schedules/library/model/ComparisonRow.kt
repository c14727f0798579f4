package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One line of a team comparison; values and percents are [away, home] in the JSON.
 */
@JsonClass(generateAdapter = true)
data class ComparisonRow(
    @Json(name = "l") val label: String? = null,
    @Json(name = "v") val values: HomeAwayValues? = null,
    @Json(name = "ha") val homeAdvantage: Boolean? = null,
    @Json(name = "p") val percents: HomeAwayPercents? = null,
    @Json(name = "rt") val rowType: String? = null
) {
    /**
     * rowType "h" marks a header row and "s" a secondary one; null or any other value is neither.
     */
    val isHeaderRow: Boolean
        get() = rowType == "h"

    val isSecondaryRow: Boolean
        get() = rowType == "s"
}

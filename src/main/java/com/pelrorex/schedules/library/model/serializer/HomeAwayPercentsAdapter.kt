/*
 * Moshi adapter that reads a JSON array of floats into HomeAwayPercents, taking index 0 as away
 * and index 1 as home, and writes the pair back in that same order.
 */
package com.pelrorex.schedules.library.model.serializer

import com.pelrorex.schedules.library.model.HomeAwayPercents
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class HomeAwayPercentsAdapter {
    @FromJson
    fun fromJson(list: List<Float?>?): HomeAwayPercents? {
        if (list == null) return null
        val away = if (list.isNotEmpty()) list[0] else null
        val home = if (list.size > 1) list[1] else null
        // If either slot is missing or null, the result is null. For example, [0.4,null] gives
        // null, while [0.4,0.6] gives away 0.4.
        return if (away == null || home == null) null
        else HomeAwayPercents(away, home)
    }

    @ToJson
    fun toJson(values: HomeAwayPercents?): List<Float?>? {
        return if (values != null) listOf(values.away, values.home) else null
    }
}

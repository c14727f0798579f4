/*
 * Moshi adapter that reads a JSON array of integers into HomeAwayInts, taking index 0 as away and
 * index 1 as home, and writes the pair back in that order.
 */
package com.pelrorex.schedules.library.model.serializer

import com.pelrorex.schedules.library.model.HomeAwayInts
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class HomeAwayIntsAdapter {
    @FromJson
    fun fromJson(list: List<Int?>?): HomeAwayInts? {
        if (list == null) return null
        val away = if (list.isNotEmpty()) list[0] else null
        val home = if (list.size > 1) list[1] else null
        // A short array or a null entry gives null. For example, [3] gives null, while [3,5,9]
        // gives away 3 and home 5.
        return if (away == null || home == null) null
        else HomeAwayInts(away, home)
    }

    @ToJson
    fun toJson(values: HomeAwayInts?): List<Int?>? {
        return if (values != null) listOf(values.away, values.home) else null
    }
}

/*
 * Moshi adapter that reads a JSON array of strings into HomeAwayValues, taking index 0 as away and
 * index 1 as home, and writes the pair back in that same order.
 */
package com.pelrorex.schedules.library.model.serializer

import com.pelrorex.schedules.library.model.HomeAwayValues
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class HomeAwayAdapter {
    @FromJson
    fun fromJson(list: List<String?>?): HomeAwayValues? {
        if (list == null) return null
        val away = if (list.isNotEmpty()) list[0] else null
        val home = if (list.size > 1) list[1] else null
        // A missing or null slot turns the whole pair into null. Extra elements are ignored, so
        // ["a","b","c"] gives away "a" and home "b".
        return if (away == null || home == null) null
        else HomeAwayValues(away, home)
    }

    @ToJson
    fun toJson(values: HomeAwayValues?): List<String?>? {
        return if (values != null) listOf(values.away, values.home) else null
    }
}

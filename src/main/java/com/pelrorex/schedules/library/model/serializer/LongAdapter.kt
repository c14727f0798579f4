/*
 * Moshi adapter that reads a JSON number or a numeric string as a Long.
 */
package com.pelrorex.schedules.library.model.serializer

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class LongAdapter {
    @FromJson
    fun fromJson(value: Any?): Long? {
        // Decimals are truncated, so 7.8 gives 7. A string that does not parse gives null, and
        // other types give 0L.
        return when (value) {
            is Number -> value.toLong()
            is String -> value.toLongOrNull()
            else -> 0L
        }
    }

    @ToJson
    fun toJson(value: Int?): Int? {
        return value
    }
}

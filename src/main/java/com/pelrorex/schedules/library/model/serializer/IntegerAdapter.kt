/*
 * Moshi adapter that reads a JSON number or a numeric string as an Int and writes it back
 * unchanged.
 */
package com.pelrorex.schedules.library.model.serializer

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class IntegerAdapter {
    @FromJson
    fun fromJson(value: Any?): Int? {
        // Decimals are truncated, so 3.9 gives 3. A string with no valid integer gives null, and
        // other types give 0.
        return when (value) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull()
            else -> 0
        }
    }

    @ToJson
    fun toJson(value: Int?): Int? {
        return value
    }
}

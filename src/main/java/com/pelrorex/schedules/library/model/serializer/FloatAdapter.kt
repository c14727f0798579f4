/*
 * Moshi adapter that reads a JSON number or a numeric string as a Float and writes it back
 * unchanged.
 */
package com.pelrorex.schedules.library.model.serializer

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class FloatAdapter {
    @FromJson
    fun fromJson(value: Any?): Float? {
        // A string that does not parse gives null, while any other value type gives 0.0f.
        return when (value) {
            is Number -> value.toFloat()
            is String -> value.toFloatOrNull()
            else -> 0.0f
        }
    }

    @ToJson
    fun toJson(value: Float?): Float? {
        return value
    }
}

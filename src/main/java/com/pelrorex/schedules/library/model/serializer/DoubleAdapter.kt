/*
 * Moshi adapter that reads a JSON number or a numeric string as a Double and writes it back
 * unchanged.
 */
package com.pelrorex.schedules.library.model.serializer

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class DoubleAdapter {
    @FromJson
    fun fromJson(value: Any?): Double? {
        // A string that does not parse gives null, but any other value type gives 0.0.
        return when (value) {
            is Number -> value.toDouble()
            is String -> value.toDoubleOrNull()
            else -> 0.0
        }
    }

    @ToJson
    fun toJson(value: Double?): Double? {
        return value
    }
}

/*
 * Moshi adapter that reads a loosely typed JSON flag as a Boolean and writes a Boolean back
 * unchanged.
 */
package com.pelrorex.schedules.library.model.serializer

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class BooleanAdapter {
    @FromJson
    fun fromJson(value: Any?): Boolean? {
        // A number is true only when its integer part is 1, so 1.9 is true and 2 is false. Strings
        // match exactly and are case sensitive, so "True" gives false. Any other type gives null.
        return when (value) {
            is Number -> value.toInt() == 1
            is String -> value == "1" || value == "true" || value == "t" 
            else -> null
        }
    }

    @ToJson
    fun toJson(value: Boolean?): Boolean? {
        return value
    }
}

/*
 * Moshi adapter that maps ISO date strings to Joda LocalDate values and back.
 */
package com.pelrorex.schedules.library.model.serializer

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import org.joda.time.LocalDate
import org.joda.time.format.ISODateTimeFormat

class LocalDateAdapter {
    @FromJson
    fun fromJson(value: String?): LocalDate? {
        // Blank text gives null, and text Joda cannot parse makes it throw.
        return if (value.isNullOrBlank()) null
        else LocalDate(value)
    }

    @ToJson
    fun toJson(date: LocalDate?): String? {
        // Writes only the date part, in yyyy-MM-dd form.
        return if(date != null) ISODateTimeFormat.date().print(date) else null
    }
}

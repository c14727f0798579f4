/*
 * Moshi adapter that maps ISO date-time strings to Joda DateTime values in Util.defaultZone, and
 * back again.
 */
package com.pelrorex.schedules.library.model.serializer

import com.pelrorex.schedules.library.utils.Util
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat

class DateTimeAdapter {
    @FromJson
    fun fromJson(value: String?): DateTime? {
        // Blank text gives null rather than an error. Joda parses other text as ISO and shows the
        // result in the given zone, and it throws on text it cannot parse.
        return if (value.isNullOrBlank()) null
        else DateTime(value, Util.defaultZone)
    }

    @ToJson
    fun toJson(date: DateTime?): String? {
        // Prints the full ISO form, with milliseconds and the zone offset.
        return if(date != null) ISODateTimeFormat.dateTime().print(date) else null
    }
}

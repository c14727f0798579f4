/*
 * Moshi adapter that reads and writes StatHeader objects under the keys "s", "l", "o" and "ls".
 * fromJson walks a single JSON object and matches each key against the options table by its index.
 * It hands each value to a nullable String or Int adapter taken from the Moshi instance, and skips
 * keys it does not know. After the object closes, it builds the result from a default StatHeader,
 * overriding only the fields that were present. toJson writes the four keys in a fixed order and
 * refuses a null header.
 */
package com.pelrorex.schedules.library.model.stats

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused")
class StatHeaderJsonAdapter(moshi: Moshi) : JsonAdapter<StatHeader>() {
    /**
     * The position of each name here is the index that selectName returns and that the when
     * branches match on. Reordering these names means reordering the branches too.
     */
    private val options = JsonReader.Options.of("s", "l", "o", "ls")

    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "shortLabel")

    /**
     * This one Int adapter serves both order and leaderStat, so both fields share the same null
     * handling.
     */
    private val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "order")

    override fun fromJson(reader: JsonReader): StatHeader {
        var shortLabel: String? = null
        var longLabel: String? = null
        var order: Int? = null
        var leaderStat: Int? = null
        // These flags tell a key that is absent from one that is present with a null value. Only
        // absent keys fall back to the constructor defaults.
        var shortLabelSet = false
        var longLabelSet = false
        var orderSet = false
        var leaderStatSet = false
        reader.beginObject()
        while(reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    shortLabel = nullableStringAdapter.fromJson(reader)
                    shortLabelSet = true
                }
                1 -> {
                    longLabel = nullableStringAdapter.fromJson(reader)
                    longLabelSet = true
                }
                2 -> {
                    order = nullableIntAdapter.fromJson(reader)
                    orderSet = true
                }
                3 -> {
                    leaderStat = nullableIntAdapter.fromJson(reader)
                    leaderStatSet = true
                }
                -1 -> { // Unknown name, skip it.
                    // Skipping both the name and its value keeps the reader on key boundaries, so
                    // the next hasNext and selectName calls stay in step.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every default is null, so a missing key and an explicit null both end up null. For
        // example, {"s":"PTS","o":1} gives shortLabel "PTS", order 1, and null for longLabel and
        // leaderStat.
        return StatHeader().copy(
            shortLabel = if (shortLabelSet) shortLabel else StatHeader().shortLabel,
            longLabel = if (longLabelSet) longLabel else StatHeader().longLabel,
            order = if (orderSet) order else StatHeader().order,
            leaderStat = if (leaderStatSet) leaderStat else StatHeader().leaderStat
        )
    }

    override fun toJson(writer: JsonWriter, value: StatHeader?) {
        if (value == null) {
            // Callers that need to handle a null header have to wrap this adapter with nullSafe.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // When the writer is not set to serialize nulls, a null field is dropped together with the
        // name written before it.
        writer.name("s")
        nullableStringAdapter.toJson(writer, value.shortLabel)
        writer.name("l")
        nullableStringAdapter.toJson(writer, value.longLabel)
        writer.name("o")
        nullableIntAdapter.toJson(writer, value.order)
        writer.name("ls")
        nullableIntAdapter.toJson(writer, value.leaderStat)
        writer.endObject()
    }

    /**
     * This label identifies the adapter in Moshi error messages and in debugging output.
     */
    override fun toString(): String = "GeneratedJsonAdapter(StatHeader)"
}

/*
 * Reads and writes Polls as a JSON object with "ap" and "cfp" keys, both decoded through one
 * shared adapter for a nullable List<Rank> obtained from the given Moshi. fromJson collects each
 * value into a local, then copies the locals onto a default Polls so that keys absent from the
 * JSON keep the constructor defaults.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PollsJsonAdapter(moshi: Moshi) : JsonAdapter<Polls>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ap", "cfp")

    private val nullableListOfRankAdapter: JsonAdapter<List<Rank>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Rank::class.java),
            emptySet(), "ap")

    override fun toString(): String = "GeneratedJsonAdapter(Polls)"

    override fun fromJson(reader: JsonReader): Polls {
        var ap: List<Rank>? = null
        var cfp: List<Rank>? = null
        var apSet = false
        var cfpSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any other name, whose name
            // and value are then skipped.
            when (reader.selectName(options)) {
                0 -> {
                    ap = nullableListOfRankAdapter.fromJson(reader)
                    apSet = true
                }
                1 -> {
                    cfp = nullableListOfRankAdapter.fromJson(reader)
                    cfpSet = true
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = Polls()
        // The set flags tell an explicit JSON null apart from a missing key, but both end as null
        // here because the defaults are null.
        return result.copy(
                ap = if (apSet) ap else result.ap,
                cfp = if (cfpSet) cfp else result.cfp
        )
    }

    override fun toJson(writer: JsonWriter, value: Polls?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ap")
        nullableListOfRankAdapter.toJson(writer, value.ap)
        writer.name("cfp")
        nullableListOfRankAdapter.toJson(writer, value.cfp)
        writer.endObject()
    }
}

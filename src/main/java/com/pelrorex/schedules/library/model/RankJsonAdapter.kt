/*
 * Reads and writes Rank as a JSON object with "t" for teamId and "r" for rank, both through one
 * Int adapter. Unlike the list adapters, both properties are required. A JSON null for either
 * fails at once, and a key that never appears fails after the object is closed, each with a
 * JsonDataException carrying reader.path.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RankJsonAdapter(moshi: Moshi) : JsonAdapter<Rank>() {
    private val options: JsonReader.Options = JsonReader.Options.of("t", "r")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "teamId")

    override fun toString(): String = "GeneratedJsonAdapter(Rank)"

    override fun fromJson(reader: JsonReader): Rank {
        var teamId: Int? = null
        var rank: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The elvis check turns a JSON null into an error instead of leaving a null Int.
                0 -> teamId = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'teamId' was null at ${reader.path}")
                1 -> rank = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'rank' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are checked only after endObject, so a missing key is reported at the
        // object's path, for example {"t":5} fails on rank.
        return Rank(
                teamId = teamId ?: throw JsonDataException("Required property 'teamId' missing at ${reader.path}"),
                rank = rank ?: throw JsonDataException("Required property 'rank' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: Rank?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("t")
        intAdapter.toJson(writer, value.teamId)
        writer.name("r")
        intAdapter.toJson(writer, value.rank)
        writer.endObject()
    }
}

/*
 * Converts PingResponse to and from a JSON object with the single key "dt". fromJson rejects a
 * null "dt", keeps the last value if the key repeats, and falls back to the default when the key
 * is absent; toJson always writes "dt".
 */
package com.pelrorex.schedules.library.network.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PingResponseJsonAdapter(moshi: Moshi): JsonAdapter<PingResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("dt")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java, emptySet<Annotation>(), "serverTime"
        )

    override fun toString(): String = "GeneratedJsonAdapter(PingResponse)"

    override fun fromJson(reader: JsonReader): PingResponse {
        var serverTime: String? = null
        var serverTimeSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    serverTime = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'serverTime' was null at ${reader.path}"
                    )
                    serverTimeSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unrecognized keys are consumed name and value together, so the loop
                    // continues at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val pingResponse = PingResponse()
        return pingResponse.copy(
            serverTime = if(serverTimeSet) serverTime!! else pingResponse.serverTime
        )
    }

    override fun toJson(writer: JsonWriter, value: PingResponse?) {
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("dt")
        stringAdapter.toJson(writer, value.serverTime)
        writer.endObject()
    }
}

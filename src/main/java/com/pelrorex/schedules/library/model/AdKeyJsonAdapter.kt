/*
 * Reads and writes AdKey as a JSON object, using the one-letter names k, b, c and n. fromJson
 * walks the object's names and matches each against a fixed options table. It records which fields
 * were present and then copies them onto a default AdKey. toJson writes all four names in a fixed
 * order through one shared nullable-string adapter.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class AdKeyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AdKey>() {
    /**
     * The order here fixes the indices that selectName returns: k is 0, b is 1, c is 2 and n is 3.
     * The when branches in fromJson must follow the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("k", "b", "c", "n")

    /**
     * All four fields are nullable strings, so this one adapter reads and writes each of them.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "appKey")

    public override fun fromJson(reader: JsonReader): AdKey {
        var appKey: String? = null
        var bannerKey: String? = null
        var altBannerKey: String? = null
        var nativeKey: String? = null

        // These flags tell a missing key apart from one that is present with a null value. Only
        // keys that were seen override the defaults in the final copy.
        var appKey_set = false
        var bannerKey_set = false
        var altBannerKey_set = false
        var nativeKey_set = false

        reader.beginObject()
        while(reader.hasNext()) {
            // If a name appears twice, the later value overwrites the earlier one. For example,
            // {"k":"a","k":"b"} gives appKey "b".
            when (reader.selectName(options)) {
                0 -> { 
                    appKey = nullableStringAdapter.fromJson(reader)
                    appKey_set = true
                }
                1 -> {
                    bannerKey = nullableStringAdapter.fromJson(reader)
                    bannerKey_set = true
                }
                2 -> {
                    altBannerKey = nullableStringAdapter.fromJson(reader)
                    altBannerKey_set = true
                }
                3 -> {
                    nativeKey = nullableStringAdapter.fromJson(reader)
                    nativeKey_set = true
                }
                -1 -> { 
                    // An unmatched name must have both its name and value skipped so the reader
                    // stays aligned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The result starts from the constructor defaults, which are all null, so an empty object
        // {} gives an AdKey with every field null.
        val result = AdKey()
        return result.copy(
            appKey = if (appKey_set) appKey else result.appKey,
            bannerKey = if (bannerKey_set) bannerKey else result.bannerKey,
            bannerAltKey = if (altBannerKey_set) altBannerKey else result.bannerAltKey,
            nativeKey = if (nativeKey_set) nativeKey else result.nativeKey
        )
    }

    public override fun toJson(writer: JsonWriter, value: AdKey?) {
        // A null AdKey is rejected rather than written as JSON null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        // The object always gets all four names, even when the values are null. Whether null
        // values actually appear in the output is left to the writer's own settings.
        writer.beginObject()
        writer.name("k")
        nullableStringAdapter.toJson(writer, value.appKey)

        writer.name("b")
        nullableStringAdapter.toJson(writer, value.bannerKey)

        writer.name("c")
        nullableStringAdapter.toJson(writer, value.bannerAltKey)

        writer.name("n")
        nullableStringAdapter.toJson(writer, value.nativeKey)

        writer.endObject()
    }

    public override fun toString(): String = buildString(24) {
        append("GeneratedJsonAdapter(").append("AdKey").append(')')
    }
}

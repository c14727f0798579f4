/*
 * Reads and writes League as JSON with short keys. fromJson streams the object and matches each
 * name against options. It stores each value in a nullable local and builds League only once all
 * nine are present. toJson writes the same keys in the same order, so its output reads back
 * through fromJson. Int, String and LocalDate values are delegated to adapters taken from the
 * supplied Moshi.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.joda.time.LocalDate

/**
 * [JsonAdapter] of [League] to write a [League] to json and read it back
 */
class LeagueJsonAdapter(moshi: Moshi) : JsonAdapter<League>() {
    /**
     * selectName returns the index of the matched key in this list, and the when branches 0 to 8
     * rely on it; for example "pre" is 5, so adding or reordering keys means renumbering those
     * branches.
     */
    private val options = JsonReader.Options.of(
            "id",
            "n",
            "sn",
            "s",
            "sp",
            "pre",
            "reg",
            "psts",
            "pste")

    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "id")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "name")

    private val localDateAdapter = moshi.adapter<LocalDate>(LocalDate::class.java, emptySet(), "preSeasonStart")

    override fun fromJson(reader: JsonReader): League {
        // Nullable locals let the code tell an absent key from a present one after the loop has
        // finished.
        var id: Int? = null
        var name: String? = null
        var shortName: String? = null
        var season: String? = null
        var sport: String? = null
        var preSeasonStart: LocalDate? = null
        var regularSeasonStart: LocalDate? = null
        var postSeasonStart: LocalDate? = null
        var postSeasonEnd: LocalDate? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // When a key appears more than once, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                // An explicit JSON null throws at once with "was null", unlike a key that is
                // simply absent, which is reported after the loop as "missing".
                0 -> id = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at " + reader.path)
                1 -> name = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'name' was null at " + reader.path)
                2 -> shortName = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'shortName' was null at " + reader.path)
                3 -> season = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'season' was null at " + reader.path)
                4 -> sport = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'sport' was null at " + reader.path)
                5 -> preSeasonStart = localDateAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'preSeasonStart' was null at " + reader.path)
                6 -> regularSeasonStart = localDateAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'regularSeasonStart' was null at " + reader.path)
                7 -> postSeasonStart = localDateAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'postSeasonStart' was null at " + reader.path)
                8 -> postSeasonEnd = localDateAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'postSeasonEnd' was null at " + reader.path)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value are skipped, so an unknown key such as "x":[1,2]
                    // is consumed whole and the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        // The object is closed before the required checks, so a missing-property error reports the
        // path after the object.
        reader.endObject()
        // Every property is required: input such as {"id":1} fails here with "Required property
        // 'name' missing".
        return League(
                id = id ?: throw JsonDataException("Required property 'id' missing at " + reader.path),
                name = name ?: throw JsonDataException("Required property 'name' missing at " + reader.path),
                shortName = shortName ?: throw JsonDataException("Required property 'shortName' missing at " + reader.path),
                season = season ?: throw JsonDataException("Required property 'season' missing at " + reader.path),
                sport = sport ?: throw JsonDataException("Required property 'sport' missing at " + reader.path),
                preSeasonStart = preSeasonStart ?: throw JsonDataException("Required property 'preSeasonStart' missing at " + reader.path),
                regularSeasonStart = regularSeasonStart ?: throw JsonDataException("Required property 'regularSeasonStart' missing at " + reader.path),
                postSeasonStart = postSeasonStart ?: throw JsonDataException("Required property 'postSeasonStart' missing at " + reader.path),
                postSeasonEnd = postSeasonEnd ?: throw JsonDataException("Required property 'postSeasonEnd' missing at " + reader.path))
    }

    override fun toJson(writer: JsonWriter, value: League?) {
        // Null is refused here; wrapping with nullSafe() handles it before this method is reached.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Only the nine constructor properties are written; the cached conference list is never
        // serialized.
        writer.run {
            beginObject()
            name("id")
            intAdapter.toJson(writer, value.id)
            name("n")
            stringAdapter.toJson(writer, value.name)
            name("sn")
            stringAdapter.toJson(writer, value.shortName)
            name("s")
            stringAdapter.toJson(writer, value.season)
            name("sp")
            stringAdapter.toJson(writer, value.sport)
            name("pre")
            localDateAdapter.toJson(writer, value.preSeasonStart)
            name("reg")
            localDateAdapter.toJson(writer, value.regularSeasonStart)
            name("psts")
            localDateAdapter.toJson(writer, value.postSeasonStart)
            name("pste")
            localDateAdapter.toJson(writer, value.postSeasonEnd)
            endObject()
        }
    }

    /**
     * Labels this adapter in Moshi diagnostics.
     */
    override fun toString() = "GeneratedJsonAdapter(League)"

}

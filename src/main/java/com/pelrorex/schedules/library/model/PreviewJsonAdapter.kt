/*
 * Converts Preview to and from a JSON object keyed "m", "a" and "h", mapped to matchup,
 * awayPlayerStats and homePlayerStats. matchup has its own list adapter, while both player stat
 * lists share a second one, and both adapters come from the Moshi passed in. Reading gathers the
 * fields into locals and then copies them onto a default Preview. Writing puts out the three names
 * in the fixed order m, a, h.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PreviewJsonAdapter(moshi: Moshi) : JsonAdapter<Preview>() {
    /**
     * The order here fixes the indices 0, 1 and 2 matched in fromJson, so reordering these names
     * means reordering the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("m", "a", "h")

    private val nullableListOfComparisonRowAdapter: JsonAdapter<List<ComparisonRow>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ComparisonRow::class.java),
            emptySet(), "matchup")
    /**
     * Serves both the away and home lists because they have the same element type.
     */
    private val nullableListOfPlayerStatRowAdapter: JsonAdapter<List<PlayerStatRow>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, PlayerStatRow::class.java),
            emptySet(), "awayPlayerStats")

    override fun toString(): String = "GeneratedJsonAdapter(Preview)"

    override fun fromJson(reader: JsonReader): Preview {
        var matchup: List<ComparisonRow>? = null
        var awayPlayerStats: List<PlayerStatRow>? = null
        var homePlayerStats: List<PlayerStatRow>? = null
        var matchupSet = false
        var awayPlayerStatsSet = false
        var homePlayerStatsSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            // For example, an unknown key "x" gives -1, and its whole value is skipped, even a
            // nested object.
            when (reader.selectName(options)) {
                0 -> {
                    matchup = nullableListOfComparisonRowAdapter.fromJson(reader)
                    matchupSet = true
                }
                1 -> {
                    awayPlayerStats = nullableListOfPlayerStatRowAdapter.fromJson(reader)
                    awayPlayerStatsSet = true
                }
                2 -> {
                    homePlayerStats = nullableListOfPlayerStatRowAdapter.fromJson(reader)
                    homePlayerStatsSet = true
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = Preview()
        // A field whose key never appeared keeps the Preview default of null, and a key present
        // with a JSON null gives null as well.
        return result.copy(
                matchup = if (matchupSet) matchup else result.matchup,
                awayPlayerStats = if (awayPlayerStatsSet) awayPlayerStats else result.awayPlayerStats,
                homePlayerStats = if (homePlayerStatsSet) homePlayerStats else result.homePlayerStats
        )
    }

    override fun toJson(writer: JsonWriter, value: Preview?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("m")
        nullableListOfComparisonRowAdapter.toJson(writer, value.matchup)
        writer.name("a")
        nullableListOfPlayerStatRowAdapter.toJson(writer, value.awayPlayerStats)
        writer.name("h")
        nullableListOfPlayerStatRowAdapter.toJson(writer, value.homePlayerStats)
        writer.endObject()
    }
}

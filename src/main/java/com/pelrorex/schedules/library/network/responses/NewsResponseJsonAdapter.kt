/*
 * Parses and writes NewsResponse as a JSON object with the keys "team" and "league", both handled
 * by a single list adapter from Moshi. fromJson records each list plus a flag showing the key was
 * seen, then lays them over a default NewsResponse. toJson writes both keys in the same order.
 */
package com.pelrorex.schedules.library.network.responses

import com.pelrorex.schedules.library.model.NewsItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class NewsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NewsResponse>(){

    private val options: JsonReader.Options =
        JsonReader.Options.of("team", "league")

    /**
     * One adapter serves both keys, since both are nullable lists of NewsItem.
     */
    private val nullableListOfNewsItemAdapter: JsonAdapter<List<NewsItem>?> =
        moshi.adapter<List<NewsItem>?>(Types.newParameterizedType(MutableList::class.java,
                NewsItem::class.java), emptySet(), "team")

    override fun toString(): String = "GeneratedJsonAdapter(NewsResponse)"

    override fun fromJson(reader: JsonReader): NewsResponse {
        var team: List<NewsItem>? = null
        var teamSet = false
        var league: List<NewsItem>? = null
        var leagueSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit "team":null still sets teamSet, so null takes precedence over the
                // default. With the null defaults in NewsResponse the outcome is the same either
                // way, but the flag keeps absent and null distinct.
                0 -> {
                    team = nullableListOfNewsItemAdapter.fromJson(reader)
                    teamSet = true
                }
                1 -> {
                    league = nullableListOfNewsItemAdapter.fromJson(reader)
                    leagueSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well keeps the reader positioned at the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val newsResponse = NewsResponse()
        return newsResponse.copy(
            team = if (teamSet) team else newsResponse.team,
            league = if (leagueSet) league else newsResponse.league
        )
    }

    override fun toJson(writer: JsonWriter, value: NewsResponse?) {
        if (value == null) {
            throw NullPointerException(
                    "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("team")
        nullableListOfNewsItemAdapter.toJson(writer, value.team)
        writer.name("league")
        nullableListOfNewsItemAdapter.toJson(writer, value.league)
        writer.endObject()
    }
}

/*
 * Converts Team objects to and from a compact JSON form whose short keys map to Team properties,
 * for example "lid" to leagueId and "srec" to seriesRecords. Reading puts each field into a local,
 * then copies those values over a default Team, so absent keys keep that default. Writing emits
 * the same keys in a fixed order. Keys not in the options list are skipped on read.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class TeamJsonAdapter(moshi: Moshi) : JsonAdapter<Team>() {

    /**
     * The position of each key here must match the index in the when branches of fromJson, so
     * moving one key shifts every index after it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "lid", "cid", "did", "sn", "un", "n", "nn", "l", "c", "t", "tu", "rec", "srec")

    /**
     * Adapters are looked up once per adapter instance and then reused for every field of the same
     * type.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "shortName")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "ticketUrl")

    /**
     * Types.newParameterizedType builds the Map<String, String> type at runtime, because a generic
     * type cannot be written as a plain class literal.
     */
    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> = moshi.adapter<Map<String, String>?>(Types.newParameterizedType(MutableMap::class.java, String::class.java, String::class.java), emptySet(), "seriesRecords")

    override fun toString(): String = "GeneratedJsonAdapter(" + "Team" + ")"

    override fun fromJson(reader: JsonReader): Team {
        var id: Int? = null
        var leagueId: Int? = null
        var conferenceId: Int? = null
        var divisionId: Int? = null
        var shortName: String? = null
        var uniqueName: String? = null
        var name: String? = null
        var nickname: String? = null
        var location: String? = null
        var color: String? = null
        var temporary: Int? = null
        // ticketUrl and seriesRecords are nullable, so a flag tells an explicit JSON null apart
        // from an absent key. An explicit null overrides the default, while a missing key keeps
        // it.
        var ticketUrlSet = false
        var ticketUrl: String? = null
        var record: String? = null
        var seriesRecordsSet = false
        var seriesRecords: Map<String, String>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // For non-null fields, a null from the adapter stops the parse with a
                // JsonDataException that names the property and the reader path.
                0 -> id = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                1 -> leagueId = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'leagueId' was null at ${reader.path}")
                2 -> conferenceId = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'conferenceId' was null at ${reader.path}")
                3 -> divisionId = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'divisionId' was null at ${reader.path}")
                4 -> shortName = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'shortName' was null at ${reader.path}")
                5 -> uniqueName = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'uniqueName' was null at ${reader.path}")
                6 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                7 -> nickname = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'nickname' was null at ${reader.path}")
                8 -> location = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'location' was null at ${reader.path}")
                9 -> color = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'color' was null at ${reader.path}")
                10 -> temporary = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'temporary' was null at ${reader.path}")
                11 -> {
                    ticketUrl = nullableStringAdapter.fromJson(reader)
                    ticketUrlSet = true
                }
                12 -> record = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'record' was null at ${reader.path}")
                13 -> {
                    seriesRecords = nullableMapOfStringStringAdapter.fromJson(reader)
                    seriesRecordsSet = true
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Team() supplies the constructor defaults, and copy replaces only the fields actually
        // read; for example {"id":5} yields a default Team with id 5.
        val result = Team()
        return result.copy(
                id = id ?: result.id,
                leagueId = leagueId ?: result.leagueId,
                conferenceId = conferenceId ?: result.conferenceId,
                divisionId = divisionId ?: result.divisionId,
                shortName = shortName ?: result.shortName,
                uniqueName = uniqueName ?: result.uniqueName,
                name = name ?: result.name,
                nickname = nickname ?: result.nickname,
                location = location ?: result.location,
                color = color ?: result.color,
                temporary = temporary ?: result.temporary,
                ticketUrl = if (ticketUrlSet) ticketUrl else result.ticketUrl,
                record = record ?: result.record,
                seriesRecords = if (seriesRecordsSet) seriesRecords else result.seriesRecords)
    }

    /**
     * Keys written here must stay in step with the options list so that fromJson can read them
     * back.
     */
    override fun toJson(writer: JsonWriter, value: Team?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("lid")
        intAdapter.toJson(writer, value.leagueId)
        writer.name("cid")
        intAdapter.toJson(writer, value.conferenceId)
        writer.name("did")
        intAdapter.toJson(writer, value.divisionId)
        writer.name("sn")
        stringAdapter.toJson(writer, value.shortName)
        writer.name("un")
        stringAdapter.toJson(writer, value.uniqueName)
        writer.name("n")
        stringAdapter.toJson(writer, value.name)
        writer.name("nn")
        stringAdapter.toJson(writer, value.nickname)
        writer.name("l")
        stringAdapter.toJson(writer, value.location)
        writer.name("c")
        stringAdapter.toJson(writer, value.color)
        writer.name("t")
        intAdapter.toJson(writer, value.temporary)
        writer.name("tu")
        nullableStringAdapter.toJson(writer, value.ticketUrl)
        writer.name("rec")
        stringAdapter.toJson(writer, value.record)
        writer.name("srec")
        nullableMapOfStringStringAdapter.toJson(writer, value.seriesRecords)
        writer.endObject()
    }
}

/*
 * Reads and writes the app update payload as one JSON object whose short keys, such as "h", "wf"
 * and "dt", map onto AppUpdateResponse properties. The constructor asks Moshi once for a delegate
 * adapter per property type. fromJson streams the object through JsonReader.Options and keeps each
 * parsed value in a local, then lays those locals over a default AppUpdateResponse so that absent
 * keys keep their defaults. toJson walks the same seventeen keys in the same order and hands each
 * property to its delegate. Delegates are shared by type: one Boolean adapter serves three keys
 * and one String adapter serves three others.
 */
package com.pelrorex.schedules.library.network.responses

import com.pelrorex.schedules.library.model.AdKey
import com.pelrorex.schedules.library.model.AlertInfo
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.League
import com.pelrorex.schedules.library.model.Rank
import com.pelrorex.schedules.library.model.Standings
import com.pelrorex.schedules.library.model.Team
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AppUpdateResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AppUpdateResponse>() {
    override fun toString(): String = "GeneratedJsonAdapter(AppUpdateResponse)"

    /**
     * selectName returns the index of the matched key in this list, so the order here must stay in
     * step with the numbered branches of fromJson. Inserting a key shifts every later index and
     * sends values to the wrong property, and keys not in the list yield -1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "h",
            "p",
            "s",
            "leagues",
            "teams",
            "games",
            "wf",
            "rg",
            "st",
            "pl",
            "su",
            "ak",
            "al",
            "rs",
            "sr",
            "dt",
            "status"
        )

    /**
     * One instance reads and writes "h", "p" and "su"; the "showHiddenFeatures" label does not tie
     * it to that key.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType!!, emptySet(), "showHiddenFeatures"
    )

    /**
     * Shared by "s", "dt" and "status", and fromJson rejects a JSON null for all three.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "season"
    )

    /**
     * Nullable because an explicit JSON null under "leagues" is kept as null rather than rejected;
     * the same holds for every other adapter here whose type ends in a question mark.
     */
    private val nullableListOfLeagueAdapter: JsonAdapter<List<League>?> =
        moshi.adapter<List<League>?>(
            Types.newParameterizedType(
                MutableList::class.java,
                League::class.java
            ), emptySet(), "leagues"
        )

    private val nullableListOfTeamAdapter: JsonAdapter<List<Team>?> =
        moshi.adapter<List<Team>?>(
            Types.newParameterizedType(
                MutableList::class.java,
                Team::class.java
            ), emptySet(), "teams"
        )

    private val nullableListOfGameAdapter: JsonAdapter<List<Game>?> =
        moshi.adapter<List<Game>?>(
            Types.newParameterizedType(
                MutableList::class.java,
                Game::class.java
            ), emptySet(), "games"
        )

    /**
     * Unlike the other collections, this map is not nullable, so a JSON null under "wf" throws in
     * fromJson.
     */
    private val mapOfIntListOfStringAdapter: JsonAdapter<Map<Int, List<String>>> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java,
                Integer::class.javaObjectType,
                Types.newParameterizedType(
                    MutableList::class.java,
                    String::class.java
                )
            ), emptySet(), "waterfalls"
        )

    /**
     * Uses Integer's object type because the list elements are boxed.
     */
    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> = moshi.adapter<List<Int>?>(
        Types.newParameterizedType(
            MutableList::class.java,
            Integer::class.javaObjectType
        ), emptySet(), "gameIdsToRemove"
    )

    private val nullableListOfStandingsAdapter: JsonAdapter<List<Standings>?> =
        moshi.adapter<List<Standings>?>(
            Types.newParameterizedType(
                MutableList::class.java,
                Standings::class.java
            ), emptySet(), "standings"
        )

    private val nullableMapOfStringListOfRankAdapter: JsonAdapter<Map<String, List<Rank>>?> =
        moshi.adapter<Map<String, List<Rank>>?>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Types.newParameterizedType(
                    MutableList::class.java,
                    Rank::class.java
                )
            ), emptySet(), "polls"
        )

    private val nullableMapOfStringAdKeyAdapter: JsonAdapter<Map<String, AdKey>?> =
        moshi.adapter<Map<String, AdKey>?>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                AdKey::class.java
            ), emptySet(), "adKeys"
        )

    private val nullableAlertInfoAdapter: JsonAdapter<AlertInfo?> = moshi.adapter<AlertInfo?>(
        AlertInfo::class.java, emptySet(), "alertInfo"
    )

    /**
     * Moshi reads each JSON object name as the Int key, so {"12":"a"} becomes 12 mapped to "a",
     * and a name that is not a number fails the parse.
     */
    private val nullableMapOfIntStringAdapter: JsonAdapter<Map<Int, String>?> =
        moshi.adapter<Map<Int, String>?>(
            Types.newParameterizedType(
                Map::class.java,
                Integer::class.javaObjectType,
                String::class.java
            ), emptySet(), "records"
        )

    /**
     * Applies the same key conversion one level deep: {"3":{"a":"b"}} becomes 3 mapped to a
     * one-entry map of "a" to "b".
     */
    private val nullableMapOfIntMapOfStringStringAdapter:
            JsonAdapter<Map<Int, Map<String, String>>?> =
        moshi.adapter<Map<Int, Map<String, String>>?>(
            Types.newParameterizedType(
                Map::class.java,
                Integer::class.javaObjectType,
                Types.newParameterizedType(
                    Map::class.java,
                    String::class.java,
                    String::class.java
                )
            ), emptySet(), "seriesRecords"
        )

    /**
     * Makes a single pass over the object. Each recognized key overwrites its local, so a key
     * repeated in the JSON keeps its last value, and the order of keys in the input does not
     * matter.
     */
    override fun fromJson(reader: JsonReader): AppUpdateResponse {
        // Locals for non-null properties need no flag: a JSON null for them throws, so null here
        // can only mean the key never appeared.
        var showHiddenFeatures: Boolean? = null
        var showPlayerPics: Boolean? = null
        var season: String? = null
        var leagues: List<League>? = null
        // Nullable properties pair their local with a Set flag, because the local is null both
        // when the key is missing and when the JSON says null.
        var leaguesSet = false
        var teams: List<Team>? = null
        var teamsSet = false
        var games: List<Game>? = null
        var gamesSet = false
        var waterfalls: Map<Int, List<String>>? = null
        var gameIdsToRemove: List<Int>? = null
        var gameIdsToRemoveSet = false
        var standings: List<Standings>? = null
        var standingsSet = false
        var polls: Map<String, List<Rank>>? = null
        var pollsSet = false
        var showUpgrade: Boolean? = null
        var adKeys: Map<String, AdKey>? = null
        var adKeysSet = false
        var alertInfo: AlertInfo? = null
        var alertInfoSet = false
        var records: Map<Int, String>? = null
        var recordsSet = false
        var seriesRecords: Map<Int, Map<String, String>>? = null
        var seriesRecordsSet = false
        var serverTime: String? = null
        var status: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // A null from the delegate becomes a JsonDataException carrying the reader path,
                // for example $.h.
                0 -> showHiddenFeatures = this.booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'showHiddenFeatures' was null at ${reader.path}")
                1 -> showPlayerPics = this.booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'showPlayerPics' was null at ${reader.path}")
                2 -> season = this.stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'season' was null at ${reader.path}")
                3 -> {
                    // For {"leagues":null} this stores null and sets leaguesSet, so the result
                    // holds null instead of the default.
                    leagues = this.nullableListOfLeagueAdapter.fromJson(reader)
                    leaguesSet = true
                }
                4 -> {
                    teams = this.nullableListOfTeamAdapter.fromJson(reader)
                    teamsSet = true
                }
                5 -> {
                    games = this.nullableListOfGameAdapter.fromJson(reader)
                    gamesSet = true
                }
                // There is no Set flag here, so an absent "wf" leaves waterfalls null and the
                // default is used below.
                6 -> waterfalls = this.mapOfIntListOfStringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'waterfalls' was null at ${reader.path}")
                7 -> {
                    gameIdsToRemove = this.nullableListOfIntAdapter.fromJson(reader)
                    gameIdsToRemoveSet = true
                }
                8 -> {
                    standings = this.nullableListOfStandingsAdapter.fromJson(reader)
                    standingsSet = true
                }
                9 -> {
                    polls = this.nullableMapOfStringListOfRankAdapter.fromJson(reader)
                    pollsSet = true
                }
                10 -> showUpgrade = this.booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'showUpgrade' was null at ${reader.path}")
                11 -> {
                    adKeys = this.nullableMapOfStringAdKeyAdapter.fromJson(reader)
                    adKeysSet = true
                }
                12 -> {
                    alertInfo = this.nullableAlertInfoAdapter.fromJson(reader)
                    alertInfoSet = true
                }
                13 -> {
                    records = this.nullableMapOfIntStringAdapter.fromJson(reader)
                    recordsSet = true
                }
                14 -> {
                    seriesRecords = this.nullableMapOfIntMapOfStringStringAdapter.fromJson(reader)
                    seriesRecordsSet = true
                }
                15 -> serverTime = this.stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'serverTime' was null at ${reader.path}")
                16 -> status = this.stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both skips are needed: without skipValue the loop would next read this value
                    // where it expects a name.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, which leaves the reader just past this object for any
        // enclosing adapter.
        reader.endObject()
        // Fields missing from the JSON keep the defaults of an empty AppUpdateResponse.
        val appUpdateResponse = AppUpdateResponse()
        // Non-null properties fall back with ?:, and nullable ones fall back through their Set
        // flag. For example, {"h":true,"rg":[5]} gives showHiddenFeatures true and gameIdsToRemove
        // [5], and every other property comes from the default instance.
        val result = appUpdateResponse.copy(
            showHiddenFeatures = showHiddenFeatures ?: appUpdateResponse.showHiddenFeatures,
            showPlayerPics = showPlayerPics ?: appUpdateResponse.showPlayerPics,
            season = season ?: appUpdateResponse.season,
            leagues = if (leaguesSet) leagues else appUpdateResponse.leagues,
            teams = if (teamsSet) teams else appUpdateResponse.teams,
            games = if (gamesSet) games else appUpdateResponse.games,
            waterfalls = waterfalls ?: appUpdateResponse.waterfalls,
            gameIdsToRemove = if (gameIdsToRemoveSet) gameIdsToRemove else appUpdateResponse.gameIdsToRemove,
            standings = if (standingsSet) standings else appUpdateResponse.standings,
            polls = if (pollsSet) polls else appUpdateResponse.polls,
            showUpgrade = showUpgrade ?: appUpdateResponse.showUpgrade,
            adKeys = if (adKeysSet) adKeys else appUpdateResponse.adKeys,
            alertInfo = if (alertInfoSet) alertInfo else appUpdateResponse.alertInfo
        )
        // These four are assigned on the copied result instead of being passed to copy, so they
        // are mutable properties of AppUpdateResponse; the same absent-means-default rule applies
        // to them.
        result.records = if (recordsSet) records else result.records
        result.seriesRecords = if (seriesRecordsSet) seriesRecords else result.seriesRecords
        result.serverTime = serverTime ?: result.serverTime
        result.status = status ?: result.status
        return result
    }

    /**
     * Writes all seventeen keys under the same short names that fromJson reads, so its output is
     * accepted by fromJson.
     */
    override fun toJson(writer: JsonWriter, value: AppUpdateResponse?) {
        if (value == null) {
            // Only the top-level value is checked here; null properties inside it go to their
            // delegates.
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("h")
        this.booleanAdapter.toJson(writer, value.showHiddenFeatures)
        writer.name("p")
        this.booleanAdapter.toJson(writer, value.showPlayerPics)
        writer.name("s")
        this.stringAdapter.toJson(writer, value.season)
        writer.name("leagues")
        // A null list is written through the nullable adapter as a JSON null. Under Moshi's
        // default writer settings the name and the null are both dropped, so reading the output
        // back gives the default rather than null.
        this.nullableListOfLeagueAdapter.toJson(writer, value.leagues)
        writer.name("teams")
        this.nullableListOfTeamAdapter.toJson(writer, value.teams)
        writer.name("games")
        this.nullableListOfGameAdapter.toJson(writer, value.games)
        writer.name("wf")
        // The Int keys of waterfalls are written back as JSON names such as "7".
        this.mapOfIntListOfStringAdapter.toJson(writer, value.waterfalls)
        writer.name("rg")
        this.nullableListOfIntAdapter.toJson(writer, value.gameIdsToRemove)
        writer.name("st")
        this.nullableListOfStandingsAdapter.toJson(writer, value.standings)
        writer.name("pl")
        this.nullableMapOfStringListOfRankAdapter.toJson(writer, value.polls)
        writer.name("su")
        this.booleanAdapter.toJson(writer, value.showUpgrade)
        writer.name("ak")
        this.nullableMapOfStringAdKeyAdapter.toJson(writer, value.adKeys)
        writer.name("al")
        this.nullableAlertInfoAdapter.toJson(writer, value.alertInfo)
        writer.name("rs")
        this.nullableMapOfIntStringAdapter.toJson(writer, value.records)
        writer.name("sr")
        this.nullableMapOfIntMapOfStringStringAdapter.toJson(writer, value.seriesRecords)
        writer.name("dt")
        this.stringAdapter.toJson(writer, value.serverTime)
        writer.name("status")
        this.stringAdapter.toJson(writer, value.status)
        writer.endObject()
    }

}

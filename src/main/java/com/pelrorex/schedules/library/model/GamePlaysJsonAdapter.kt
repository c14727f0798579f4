/*
 * Converts GamePlays to and from a JSON object keyed by the short names in options. Reading walks
 * the object once, sends each known key by its index to the adapter for that value type, and
 * records which keys appeared. It then copies the read values over a default GamePlays. Writing
 * emits all eight keys in the same fixed order through the same adapters, which are resolved from
 * Moshi once at construction and reused on every call.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.model.baseball.BaseballPlaysStatus
import com.pelrorex.schedules.library.model.baseball.Inning
import com.pelrorex.schedules.library.model.football.Drive
import com.pelrorex.schedules.library.model.football.FootballPlay
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class GamePlaysJsonAdapter(moshi: Moshi) : JsonAdapter<GamePlays>() {

    /**
     * The position of each key here is the index selectName returns, so the cases 0 to 7 in
     * fromJson must keep this order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("p", "s", "pe", "fp", "fs", "bp", "bs", "bst")

    /**
     * One adapter serves the three keys holding Play lists; the last argument is the property name
     * Moshi uses in its lookup error messages.
     */
    private val nullableListOfPlayAdapter: JsonAdapter<List<Play>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Play::class.java),
            emptySet(),
            "plays"
        )
    private val nullableListOfDriveAdapter: JsonAdapter<List<Drive>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Drive::class.java),
            emptySet(),
            "drives"
        )
    private val nullableListOfFootballPlayAdapter: JsonAdapter<List<FootballPlay>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, FootballPlay::class.java),
            emptySet(),
            "footballScores"
        )
    /**
     * Shared by the innings and baseballScores keys, both decoded as lists of Inning.
     */
    private val nullableListOfInningAdapter: JsonAdapter<List<Inning>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Inning::class.java), emptySet(), "innings")
    private val nullableBaseballPlaysStatusAdapter: JsonAdapter<BaseballPlaysStatus?> = moshi.adapter(BaseballPlaysStatus::class.java, emptySet(), "baseballPlaysStatus")

    override fun fromJson(reader: JsonReader): GamePlays {
        reader.beginObject()
        // Each flag records whether its key was seen, separating an absent key from one read as
        // null.
        var playsSet = false
        var scoresSet = false
        var penaltyPlaysSet = false
        var drivesSet = false
        var footballScoresSet = false
        var inningsSet = false
        var baseballScoresSet = false
        var baseballPlaysStatusSet = false
        var plays: List<Play>? = null
        var scores: List<Play>? = null
        var penaltyPlays: List<Play>? = null
        var drives: List<Drive>? = null
        var footballScores: List<FootballPlay>? = null
        var innings: List<Inning>? = null
        var baseballScores: List<Inning>? = null
        var baseballPlaysStatus: BaseballPlaysStatus? = null
        // A repeated key reruns its case, so the last value read wins.
        while (reader.hasNext()) {
            // selectName returns -1 for a name not in options, which falls to the else branch.
            when (reader.selectName(options)) {
                0 -> {
                    plays = nullableListOfPlayAdapter.fromJson(reader)
                    playsSet = true
                }
                1 -> {
                    scores = nullableListOfPlayAdapter.fromJson(reader)
                    scoresSet = true
                }
                2 -> {
                    penaltyPlays = nullableListOfPlayAdapter.fromJson(reader)
                    penaltyPlaysSet = true
                }
                3 -> {
                    drives = nullableListOfDriveAdapter.fromJson(reader)
                    drivesSet = true
                }
                4 -> {
                    footballScores = nullableListOfFootballPlayAdapter.fromJson(reader)
                    footballScoresSet = true
                }
                5 -> {
                    innings = nullableListOfInningAdapter.fromJson(reader)
                    inningsSet = true
                }
                6 -> {
                    baseballScores = nullableListOfInningAdapter.fromJson(reader)
                    baseballScoresSet = true
                }
                7 -> {
                    baseballPlaysStatus = nullableBaseballPlaysStatusAdapter.fromJson(reader)
                    baseballPlaysStatusSet = true
                }
                else -> {
                    // selectName leaves an unmatched name unconsumed, so both the name and its
                    // value are skipped before the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // All defaults are null, so this instance holds only nulls before the copy.
        val default = GamePlays()

        // takeIf yields the read value only when its flag is set, and the elvis falls back to the
        // default otherwise; for example an absent "bst" key and a "bst": null entry both end up
        // as null.
        return default.copy(
            plays = plays.takeIf { playsSet } ?: default.plays,
            scores = scores.takeIf { scoresSet } ?: default.scores,
            penaltyPlays = penaltyPlays.takeIf { penaltyPlaysSet } ?: default.penaltyPlays,
            drives = drives.takeIf { drivesSet } ?: default.drives,
            footballScores = footballScores.takeIf { footballScoresSet } ?: default.footballScores,
            innings = innings.takeIf { inningsSet } ?: default.innings,
            baseballScores = baseballScores.takeIf { baseballScoresSet } ?: default.baseballScores,
            baseballPlaysStatus = baseballPlaysStatus.takeIf { baseballPlaysStatusSet } ?: default.baseballPlaysStatus
        )
    }

    override fun toJson(writer: JsonWriter, gamePlays: GamePlays?) {
        // A null GamePlays is rejected here rather than written; the message points to nullSafe
        // for callers that need nulls.
        if (gamePlays == null)
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")

        // Keys are written in the same order as options, each followed by its value from the
        // matching adapter.
        writer.beginObject()
        writer.name("p")
        nullableListOfPlayAdapter.toJson(writer, gamePlays.plays)
        writer.name("s")
        nullableListOfPlayAdapter.toJson(writer, gamePlays.scores)
        writer.name("pe")
        nullableListOfPlayAdapter.toJson(writer, gamePlays.penaltyPlays)
        writer.name("fp")
        nullableListOfDriveAdapter.toJson(writer, gamePlays.drives)
        writer.name("fs")
        nullableListOfFootballPlayAdapter.toJson(writer, gamePlays.footballScores)
        writer.name("bp")
        nullableListOfInningAdapter.toJson(writer, gamePlays.innings)
        writer.name("bs")
        nullableListOfInningAdapter.toJson(writer, gamePlays.baseballScores)
        writer.name("bst")
        nullableBaseballPlaysStatusAdapter.toJson(writer, gamePlays.baseballPlaysStatus)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(GamePlays)"
}

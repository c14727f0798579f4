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

/**
 * Parses and writes GamePlays by hand, with field names matched by position in options.
 */
internal class GamePlaysJsonAdapter(moshi: Moshi) : JsonAdapter<GamePlays>() {

    /**
     * The order of these names fixes the indices 0 to 7 used in fromJson. Reordering or inserting
     * a name silently sends values to the wrong field.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("p", "s", "pe", "fp", "fs", "bp", "bs", "bst")

    /**
     * One adapter serves the three Play lists "p", "s" and "pe". The innings adapter likewise
     * serves both "bp" and "bs".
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
    private val nullableListOfInningAdapter: JsonAdapter<List<Inning>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Inning::class.java), emptySet(), "innings")
    private val nullableBaseballPlaysStatusAdapter: JsonAdapter<BaseballPlaysStatus?> = moshi.adapter(BaseballPlaysStatus::class.java, emptySet(), "baseballPlaysStatus")

    override fun fromJson(reader: JsonReader): GamePlays {
        reader.beginObject()
        var plays = false
        var scores = false
        var peScores = false
        var drives = false
        var fsScores = false
        var innings = false
        var baseballScores = false
        var baseballStatus = false
        var plays2: List<Play>? = null
        var scores2: List<Play>? = null
        var peScores2: List<Play>? = null
        var drives2: List<Drive>? = null
        var fsScores2: List<FootballPlay>? = null
        var innings2: List<Inning>? = null
        var baseballScores2: List<Inning>? = null
        var baseballStatus2: BaseballPlaysStatus? = null
        while (reader.hasNext()) {
            // selectName returns -1 for any name not in options, which falls to the else branch.
            when (reader.selectName(options)) {
                0 -> {
                    plays2 = nullableListOfPlayAdapter.fromJson(reader)
                    plays = true
                }
                1 -> {
                    scores2 = nullableListOfPlayAdapter.fromJson(reader)
                    scores = true
                }
                2 -> {
                    peScores2 = nullableListOfPlayAdapter.fromJson(reader)
                    peScores = true
                }
                3 -> {
                    drives2 = nullableListOfDriveAdapter.fromJson(reader)
                    drives = true
                }
                4 -> {
                    fsScores2 = nullableListOfFootballPlayAdapter.fromJson(reader)
                    fsScores = true
                }
                5 -> {
                    innings2 = nullableListOfInningAdapter.fromJson(reader)
                    innings = true
                }
                6 -> {
                    baseballScores2 = nullableListOfInningAdapter.fromJson(reader)
                    baseballScores = true
                }
                7 -> {
                    baseballStatus2 = nullableBaseballPlaysStatusAdapter.fromJson(reader)
                    baseballStatus = true
                }
                else -> {
                    // Unknown keys are dropped with their values, so new server fields do not
                    // break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Every default is null, so an explicit JSON null and an absent key both end up as null.
        val default = GamePlays()

        // Each flag marks that its key was seen. An unseen key falls back to the constructor
        // default rather than the local var.
        return default.copy(
            plays = plays2.takeIf { plays } ?: default.plays,
            scores = scores2.takeIf { scores } ?: default.scores,
            penaltyPlays = peScores2.takeIf { peScores } ?: default.penaltyPlays,
            drives = drives2.takeIf { drives } ?: default.drives,
            footballScores = fsScores2.takeIf { fsScores } ?: default.footballScores,
            innings = innings2.takeIf { innings } ?: default.innings,
            baseballScores = baseballScores2.takeIf { baseballScores } ?: default.baseballScores,
            baseballPlaysStatus = baseballStatus2.takeIf { baseballStatus } ?: default.baseballPlaysStatus
        )
    }

    /**
     * A null GamePlays throws instead of writing null. Callers needing nullable output must wrap
     * the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, gamePlays: GamePlays?) {
        if (gamePlays == null)
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")

        // All eight names are always written. Whether null values appear in the output depends on
        // the writer's serializeNulls setting.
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

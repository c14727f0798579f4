/*
 * Stores games in the SQL game table as JSON, with id, league, teams, status, start time and week
 * copied into columns that its queries filter on. Each read goes through query, which decodes the
 * JSON column and orders by start time. gamesForFilters builds one team-id subquery from the
 * filters and fills its parameter list in step with the placeholders it writes.
 */
package com.pelrorex.schedules.library.peristence

import android.content.ContentValues
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.CollegeDivision
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.GameFilter
import com.pelrorex.schedules.library.model.GameFilterType
import com.pelrorex.schedules.library.model.Poll
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.utils.JsonAdapters
import org.joda.time.LocalDate

object GameStore : BaseDataSource() {

    fun saveGames(games: List<Game>) {
        // Each game becomes one row; only the columns listed here can be filtered on, the rest
        // lives in the JSON.
        replaceAll("game", games.map { game ->
            ContentValues().apply {
                put("id", game.id)
                put("league_id", game.leagueId)
                put("home_id", game.homeId)
                put("away_id", game.awayId)
                put("status", game.status)
                // Epoch millis, so range queries and the ORDER BY compare numbers.
                put("start_time_ts", game.start.millis)
                put("start_time_str", game.startDay.toString())
                put("week", game.week)
                put("json", JsonAdapters.gameAdapter.toJson(game))
            }
        })
    }

    /**
     * A single game goes through the same row building as a list.
     */
    fun saveGame(game: Game) = saveGames(listOf(game))

    fun clearGames() {
        databaseHelper.writableDatabase.delete("game", null, null)
    }

    /**
     * Keeps only the given league's games; every other league's rows are deleted.
     */
    fun clearGamesOutsideLeague(leagueId: Int) {
        databaseHelper.writableDatabase.delete("game", "league_id!=?", arrayOf("$leagueId"))
    }

    fun deleteGames(ids: List<Int>) {
        // One delete per id, each on its own; ids with no row delete nothing.
        ids.forEach { databaseHelper.writableDatabase.delete("game", "id=?", arrayOf("$it")) }
    }

    /**
     * The id is matched as a string argument; null when no row has it.
     */
    fun getGame(id: String): Game? = query("id=?", arrayOf(id)).firstOrNull()

    fun getGameById(id: Int): Game? = getGame("$id")

    /**
     * The team's games from the start of the day from, for days days.
     */
    fun getGamesForTeam(team: Team, from: LocalDate, days: Int): List<Game> =
        query("(home_id=? OR away_id=?) AND start_time_ts>=? AND start_time_ts<?", arrayOf("${team.id}", "${team.id}",
            "${from.toDateTimeAtStartOfDay().millis}", "${from.plusDays(days).toDateTimeAtStartOfDay().millis}"))

    /**
     * Every game with the team at home or away, ordered by start time.
     */
    fun gamesForTeam(team: Team): List<Game> = query("home_id=? OR away_id=?", arrayOf("${team.id}", "${team.id}"))

    fun gamesForLeague(leagueId: Int): List<Game> = query("league_id=?", arrayOf("$leagueId"))

    fun gamesForWeek(week: String): List<Game> = query("week=?", arrayOf(week))

    /**
     * The week's games with a team that any of the filters selects.
     */
    fun gamesForFilters(filters: List<GameFilter>, week: String): List<Game> {
        // Filled while the subqueries are built, so each value lines up with the "?" it was added
        // for.
        val args = arrayListOf<String>()
        // e.g. a division filter with value 3 and a team filter with value 7 give "SELECT id FROM
        // team WHERE division_id=? UNION SELECT id FROM team WHERE id IN (?)" and args ["3", "7"].
        val teams = filters.joinToString(" UNION ") { filter ->
            when (filter.type) {
                GameFilterType.conference -> "SELECT id FROM team WHERE conference_id=?".also { args.add("${filter.value}") }
                GameFilterType.division -> "SELECT id FROM team WHERE division_id=?".also { args.add("${filter.value}") }
                // The filter value is used as an index into CollegeDivision.values(), so it must
                // be a valid ordinal; the name matches what ConferenceStore stores in
                // college_division.
                GameFilterType.collegeDivision -> "SELECT t.id FROM team t JOIN conference c ON c.id=t.conference_id WHERE c.college_division=?"
                    .also { args.add(CollegeDivision.values()[filter.value].name) }
                GameFilterType.team -> idsIn(listOf(filter.value), args)
                GameFilterType.favorites -> idsIn(TeamFavorites.teamIds, args)
                // Uses the CFP poll when the rankings have one, the AP poll otherwise; a missing
                // poll gives no team ids.
                GameFilterType.rankings -> idsIn(Sports.rankings().let { it.getFor(if (it.getHasCFP()) Poll.CFP else Poll.AP) }
                    .orEmpty().map { it.teamId }, args)
            }
        }
        // The subquery appears twice, so its args are passed twice after the week; with the
        // example above the args are [week, "3", "7", "3", "7"].
        return query("week=? AND (home_id IN ($teams) OR away_id IN ($teams))", (listOf(week) + args + args).toTypedArray())
    }

    /**
     * Adds each id to args while writing its "?", so the placeholders and arguments stay in the
     * same order.
     */
    private fun idsIn(ids: Collection<Int>, args: MutableList<String>) =
        "SELECT id FROM team WHERE id IN (${ids.joinToString(",") { args.add("$it"); "?" }})"

    /**
     * Every read in this store goes through here and comes back ordered by start time.
     */
    private fun query(where: String, args: Array<String>) =
        readJson("SELECT json FROM game WHERE $where ORDER BY start_time_ts", args, JsonAdapters.gameAdapter)
}

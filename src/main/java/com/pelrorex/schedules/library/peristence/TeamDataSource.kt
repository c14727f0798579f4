/*
 * Keeps teams in the SQLite table "team": conference, division, name, short name and temporary
 * flag each get their own column for queries, and the full object is stored as JSON. Every lookup
 * that returns Team objects rebuilds them from that JSON through readTeams. Lookups by id or by
 * short name return the first match or null. getTeamIdsWithoutGamesInWeek also reads the game
 * table to find teams that are idle in a given week.
 */
package com.pelrorex.schedules.library.peristence

import android.content.ContentValues
import android.database.Cursor
import android.util.Log
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.utils.JsonAdapters
import java.util.Locale

object TeamDataSource : BaseDataSource() {

    fun getTeams(includeTemporary: Boolean): List<Team> {
        val db = databaseHelper.writableDatabase
        var sql = "SELECT json FROM team"

        if (!includeTemporary) {
            // In SQL, NULL != 1 is not true, so this filter drops rows whose temporary value is
            // NULL as well as rows that equal 1.
            sql += " WHERE temporary != 1"
        }

        sql += " ORDER BY name ASC"

        val cursor = db.rawQuery(sql, arrayOf())
        return readTeams(cursor, true)
    }

    fun getTeamById(id: Int): Team? {
        val db = databaseHelper.writableDatabase
        // The id is bound as a string argument. SQLite's type affinity lets it still match an
        // integer id column.
        val cursor = db.rawQuery("SELECT json FROM team WHERE id=?",
                arrayOf("" + id))

        val result = readTeams(cursor, true)
        return if (result.isEmpty()) {
            null
        } else {
            result[0]
        }
    }

    fun getTeamByShortName(shortName: String): Team? {
        val db = databaseHelper.writableDatabase
        val cursor = db.rawQuery("SELECT json FROM team WHERE short_name=?",
                arrayOf(shortName.uppercase(Locale.getDefault())))

        val result = readTeams(cursor, true)
        return if (result.isEmpty()) {
            null
        } else {
            result[0]
        }
    }

    fun clearTeams() {
        val db = databaseHelper.writableDatabase
        db.delete("team", null, null)
    }

    fun saveTeams(teams: List<Team>) {

        val db = databaseHelper.writableDatabase
        db.beginTransaction()

        try {

            for (team in teams) {
                val values = ContentValues()
                values.put("id", team.id)
                values.put("conference_id", team.conferenceId)
                values.put("division_id", team.divisionId)
                values.put("name", team.name)
                values.put("short_name", team.shortName)
                // The queries in this object test temporary against 1.
                values.put("temporary", team.temporary)
                values.put("json", JsonAdapters.teamAdapter.toJson(team))

                // Replaces any row with the same id. A failure skips setTransactionSuccessful, so
                // endTransaction rolls back the whole batch. The error is only logged.
                db.replaceOrThrow("team", null, values)
            }

            db.setTransactionSuccessful()

        } catch (x: Exception) {
            Log.e("TeamDataSource", "insertOrReplaceTeams", x)
        } finally {
            db.endTransaction()
        }

        Log.i("TeamDataSource", "insertOrReplaceTeams")
    }

    /**
     * Returns the ids of non-temporary teams that are neither home nor away in any game of the
     * given week. Example: teams 1, 2 and 3 with one game in week "5", 1 vs 2, give [3].
     */
    fun getTeamIdsWithoutGamesInWeek(week: String): List<Int> {
        val db = databaseHelper.writableDatabase

        val sql = "SELECT id from team where temporary != 1 AND id not in " +
                "(SELECT distinct t.id FROM team as t " +
                "inner join game as g on  g.home_id = t.id or g.away_id = t.id " +
                "where g.week = ?)"

        val cursor = db.rawQuery(sql, arrayOf(week))

        val result = ArrayList<Int>()

        while (cursor.moveToNext()) {
            result.add(cursor.getInt(cursor.getColumnIndex("id")))
        }

        cursor.close()
        return result
    }

    /**
     * Reads from the cursor's current position to its end and skips rows whose JSON does not
     * parse. The cursor is closed only when close is true.
     */
    private fun readTeams(cursor: Cursor, close: Boolean): List<Team> {
        val result = ArrayList<Team>()
        while (cursor.moveToNext()) {
            val json = cursor.getString(cursor.getColumnIndex("json"))
            val team = JsonAdapters
                .teamAdapter.fromJson(json)
            if (team != null) {
                result.add(team)
            } else {
                Log.e("TeamDataSource", "deserialization failed\n" + json)
            }
        }
        if (close) {
            cursor.close()
        }
        return result
    }
}

/*
 * Keeps leagues in the SQLite table "league", one row per league id, with the whole object stored
 * as JSON in a json column. Saving writes every league inside one transaction, and reading
 * rebuilds leagues by parsing that JSON through readLeagues. The database comes from
 * databaseHelper, which is inherited from BaseDataSource.
 */
package com.pelrorex.schedules.library.peristence

import android.content.ContentValues
import android.database.Cursor
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.pelrorex.schedules.library.model.League
import com.pelrorex.schedules.library.utils.JsonAdapters

object LeagueDataSource : BaseDataSource() {

    /**
     * Parses every row and returns the first league that parses, or null when the table is empty
     * or no row parses. With no ORDER BY, which row counts as first is up to SQLite.
     */
    val league: League?
        get() {
            val db = databaseHelper.readableDatabase
            val cursor = db.rawQuery("SELECT * FROM league", arrayOf())
            return readLeagues(cursor, true).firstOrNull()
        }

    fun hasLeagues(): Boolean {
        val db = databaseHelper.readableDatabase
        val stmt = db.compileStatement("SELECT count(id) FROM league")
        // use closes the compiled statement even if the query throws.
        val count = stmt.use { it.simpleQueryForLong() }
        return count > 0L
    }

    fun saveLeagues(leagues: List<League>) {

        val db = databaseHelper.writableDatabase
        db.beginTransaction()

        try {

            for (league in leagues) {

                val values = ContentValues()
                values.put("id", league.id)
                values.put("json", JsonAdapters.leagueAdapter.toJson(league))

                // A row with the same id is replaced. Any error throws into the catch below, so
                // setTransactionSuccessful is skipped and endTransaction rolls back every league
                // in the batch. The exception is only logged and reported, not rethrown, so the
                // caller cannot tell that nothing was saved.
                db.replaceOrThrow("league", null, values)
            }

            db.setTransactionSuccessful()

        } catch (x: Exception) {
            Log.e("LeagueDataSource", "insertOrReplaceLeagues", x)
            Crashlytics.logException(x)
        } finally {
            db.endTransaction()
        }

        Log.i("LeagueDataSource", "insertOrReplaceLeagues")
    }

    fun clearLeagues() {
        val db = databaseHelper.writableDatabase
        db.delete("league", null, null)
    }

    /**
     * Reads from the cursor's current position to its end and skips rows whose JSON does not
     * parse. The close flag lets a caller keep using the cursor afterwards.
     */
    private fun readLeagues(cursor: Cursor, close: Boolean): List<League> {
        val result = ArrayList<League>()
        while (cursor.moveToNext()) {
            val json = cursor.getString(cursor.getColumnIndex("json"))
            val league = JsonAdapters
                .leagueAdapter.fromJson(json)
            if (league != null) {
                result.add(league)
            } else {
                Log.e("LeagueDataSource", "deserialization failed\n" + json)
            }
        }
        if (close) {
            cursor.close()
        }
        return result
    }
}

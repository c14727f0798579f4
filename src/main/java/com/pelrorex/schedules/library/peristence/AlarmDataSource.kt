/*
 * Stores per-game alarm settings in the alarm table and maps its rows to Alarm objects and back.
 * Each row is keyed by the unique compound_id taken from the alarmable's alarmId, and saving
 * replaces a row with the same key, so saveAlarm both inserts and updates. Flags are stored as 1
 * or 0 and a null gameStart as -1, and cursorToAlarms reverses both mappings. Every Alarm read
 * goes through cursorToAlarms, which also drops rows whose id Alarm.alarmableFromId cannot
 * resolve.
 */
package com.pelrorex.schedules.library.peristence

import android.content.ContentValues
import android.database.Cursor
import android.util.Log

import com.pelrorex.schedules.library.model.Alarm

object AlarmDataSource : BaseDataSource() {

    private fun insertOrReplaceAlarms(alarms: List<Alarm>) {
        val database = getDatabaseHelper().writableDatabase
        // All rows are written in one transaction. Any exception rolls back the whole batch and is
        // only logged, so callers see no error.
        database.beginTransaction()
        try {
            for (alarm in alarms) {
                val cv = ContentValues()
                cv.put("compound_id", alarm.alarmable.alarmId)
                // -1 marks a missing gameStart; cursorToAlarms turns it back into null, so -1
                // cannot be kept as a real value.
                cv.put("game_start", alarm.gameStart ?: -1)
                cv.put("score", if (alarm.score) 1 else 0)
                cv.put("game_end", if (alarm.gameEnd) 1 else 0)
                cv.put("period_end", if (alarm.periodEnd) 1 else 0)
                cv.put("close_game", if (alarm.closeGame) 1 else 0)
                cv.put("overtime", if (alarm.overtime) 1 else 0)
                cv.put("lead_change", if (alarm.leadChange) 1 else 0)
                cv.put("red_zone", if (alarm.redZone) 1 else 0)
                // Replace deletes any row with the same unique compound_id before inserting, so
                // saving one alarm twice leaves a single row.
                database.replaceOrThrow("alarm", null, cv)
            }
            database.setTransactionSuccessful()
        } catch (e: Exception) {
            Log.e("AlarmDataSource", "insertOrReplaceAlarms", e)
        } finally {
            database.endTransaction()
        }
    }

    fun getAlarmIds(): List<String> {
        val cursor = getDatabaseHelper().readableDatabase.rawQuery("SELECT compound_id FROM alarm", arrayOf())
        val ids = arrayListOf<String>()
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(cursor.getColumnIndex("compound_id")))
        }
        cursor.close()
        return ids
    }

    fun getAllAlarms(): List<Alarm> {
        val cursor = getDatabaseHelper().readableDatabase.rawQuery("SELECT * FROM alarm", arrayOf())
        return cursorToAlarms(cursor, true)
    }

    fun deleteAllAlarms() {
        val database = getDatabaseHelper().writableDatabase
        database.delete("alarm", "compound_id!=?", arrayOf(""))
    }

    fun deleteAlarm(compoundId: String) {
        val database = getDatabaseHelper().writableDatabase
        database.delete("alarm", "compound_id=?", arrayOf(compoundId))
    }

    private fun cursorToAlarms(cursor: Cursor, close: Boolean): List<Alarm> {
        val result = arrayListOf<Alarm>()
        while (cursor.moveToNext()) {
            val compoundId = cursor.getString(cursor.getColumnIndex("compound_id"))
            // Rows whose id no longer resolves are skipped, so getAllAlarms can return fewer
            // alarms than getAlarmIds returns ids.
            val alarmable = Alarm.alarmableFromId(compoundId) ?: continue

            val gameStart = cursor.getInt(cursor.getColumnIndex("game_start"))
            val alarm = Alarm(alarmable).also {
                it.gameStart = if (gameStart == -1) null else gameStart
                it.score = cursor.getInt(cursor.getColumnIndex("score")) == 1
                it.gameEnd = cursor.getInt(cursor.getColumnIndex("game_end")) == 1
                it.periodEnd = cursor.getInt(cursor.getColumnIndex("period_end")) == 1
                it.closeGame = cursor.getInt(cursor.getColumnIndex("close_game")) == 1
                it.overtime = cursor.getInt(cursor.getColumnIndex("overtime")) == 1
                it.leadChange = cursor.getInt(cursor.getColumnIndex("lead_change")) == 1
                it.redZone = cursor.getInt(cursor.getColumnIndex("red_zone")) == 1
            }

            result.add(alarm)
        }
        // close lets a caller keep the cursor open; both callers here pass true.
        if (close) cursor.close()
        return result
    }

    fun getAlarm(compoundId: String): Alarm? {
        val cursor = getDatabaseHelper().readableDatabase.rawQuery("SELECT * FROM alarm WHERE compound_id=?", arrayOf(compoundId))
        val result = cursorToAlarms(cursor, true)
        // compound_id is unique, so at most one row matches. A row that fails to resolve also
        // yields null.
        return if (result.isEmpty()) null
        else result[0]
    }

    fun saveAlarm(alarm: Alarm) {
        insertOrReplaceAlarms(listOf(alarm))
    }
}

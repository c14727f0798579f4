package com.pelrorex.schedules.library.peristence

import android.content.ContentValues
import android.util.Log
import com.squareup.moshi.JsonAdapter

abstract class BaseDataSource {
    /**
     * All data sources share the one database helper.
     */
    @JvmField protected val databaseHelper: SQLDatabaseHelper = SQLDatabaseHelper.instance

    protected fun getDatabaseHelper(): SQLDatabaseHelper {
        return databaseHelper
    }

    /**
     * Reads the json column of each row; rows that fail to parse are logged and skipped.
     */
    protected fun <T> readJson(sql: String, args: Array<String>, adapter: JsonAdapter<T>): List<T> {
        val cursor = databaseHelper.readableDatabase.rawQuery(sql, args)
        val result = ArrayList<T>()
        while (cursor.moveToNext()) {
            val json = cursor.getString(cursor.getColumnIndex("json"))
            adapter.fromJson(json)?.let { result.add(it) } ?: Log.e(javaClass.simpleName, "deserialization failed\n$json")
        }
        cursor.close()
        return result
    }

    /**
     * Replaces the rows by primary key in one transaction; a failure rolls back all and is logged.
     */
    protected fun replaceAll(table: String, rows: List<ContentValues>) {
        val db = databaseHelper.writableDatabase
        db.beginTransaction()
        try {
            rows.forEach { db.replaceOrThrow(table, null, it) }
            db.setTransactionSuccessful()
        } catch (x: Exception) {
            Log.e(javaClass.simpleName, "insertOrReplace $table", x)
        } finally {
            db.endTransaction()
        }
    }
}

/*
 * Stores divisions in the SQL division table as JSON, with id and conference id copied into
 * columns for lookups and ordering.
 */
package com.pelrorex.schedules.library.peristence

import android.content.ContentValues
import com.pelrorex.schedules.library.model.Division
import com.pelrorex.schedules.library.utils.JsonAdapters

object DivisionStore : BaseDataSource() {

    /**
     * Grouped by conference, then by id inside each conference.
     */
    val divisions: List<Division>
        get() = readJson("SELECT json FROM division ORDER BY conference_id, id", arrayOf(), JsonAdapters.divisionAdapter)

    /**
     * Null when no row has that id.
     */
    operator fun get(id: Int): Division? =
        readJson("SELECT json FROM division WHERE id=?", arrayOf("$id"), JsonAdapters.divisionAdapter).firstOrNull()

    fun saveDivisions(divisions: List<Division>) {
        replaceAll("division", divisions.map {
            ContentValues().apply {
                put("id", it.id)
                // Kept in its own column so the list can be ordered by conference in SQL.
                put("conference_id", it.conferenceId)
                put("json", JsonAdapters.divisionAdapter.toJson(it))
            }
        })
    }

    /**
     * Deletes every row in the table.
     */
    fun clearDivisions() {
        databaseHelper.writableDatabase.delete("division", null, null)
    }
}

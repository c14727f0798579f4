/*
 * Stores conferences in the SQL conference table as JSON, with id and college division copied into
 * columns for lookups and joins.
 */
package com.pelrorex.schedules.library.peristence

import android.content.ContentValues
import com.pelrorex.schedules.library.model.Conference
import com.pelrorex.schedules.library.utils.JsonAdapters

object ConferenceStore : BaseDataSource() {

    /**
     * Decodes every stored row, ordered by id.
     */
    val conferences: List<Conference>
        get() = readJson("SELECT json FROM conference ORDER BY id", arrayOf(), JsonAdapters.conferenceAdapter)

    /**
     * Null when no row has that id.
     */
    operator fun get(id: Int): Conference? =
        readJson("SELECT json FROM conference WHERE id=?", arrayOf("$id"), JsonAdapters.conferenceAdapter).firstOrNull()

    fun saveConferences(conferences: List<Conference>) {
        replaceAll("conference", conferences.map {
            ContentValues().apply {
                put("id", it.id)
                // Stored by enum name, which GameStore's collegeDivision filter matches in its
                // join; a null division stores null.
                put("college_division", it.collegeDivision?.name)
                put("json", JsonAdapters.conferenceAdapter.toJson(it))
            }
        })
    }

    /**
     * Deletes every row in the table.
     */
    fun clearConferences() {
        databaseHelper.writableDatabase.delete("conference", null, null)
    }
}

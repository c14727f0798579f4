package com.pelrorex.schedules.library.peristence

import android.content.Context
import android.content.SharedPreferences
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.utils.JsonAdapters

/**
 * The preference file that holds the cached models as JSON strings.
 */
object Persistence {
    /**
     * Created on first use of Persistence, so SportsApp.instance must already be set by then.
     */
    val preferenceFile = PreferenceFile(SportsApp.instance.getSharedPreferences("cache", Context.MODE_PRIVATE))

    class PreferenceFile(private val prefs: SharedPreferences) {
        fun read(key: String): String? = prefs.getString(key, null)

        // apply() writes to disk in the background; a read right after already sees the new value.
        fun write(key: String, value: String) = prefs.edit().putString(key, value).apply()

        /**
         * Models are keyed by their class's simple name, e.g. "Settings".
         */
        fun <T> read(clazz: Class<T>): T? = read(clazz.simpleName)?.let { JsonAdapters.moshi.adapter(clazz).fromJson(it) }

        // Uses the same simple-name key as read(clazz), so two classes sharing a simple name share
        // one entry.
        fun write(clazz: Class<*>, json: String) = write(clazz.simpleName, json)

        fun remove(key: String) = prefs.edit().remove(key).apply()
    }
}

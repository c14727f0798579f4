/*
 * Enum keys for flags kept in the app's default SharedPreferences; the companion opens the
 * preferences once and hands out that shared instance and new editors.
 */
package com.pelrorex.schedules.library.peristence

import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.pelrorex.schedules.library.SportsApp

@Suppress("EnumEntryName")
enum class Store {
    AlertsShown,
    ShowTeamNotificationBanner;

    companion object {
        private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(SportsApp.instance)

        val prefs: SharedPreferences
            get() = preferences

        fun createEditor(): SharedPreferences.Editor = prefs.edit()
    }
}

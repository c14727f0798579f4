/*
 * App settings held as one mutable object: loaded once from CacheStore, changed in place through
 * its vars and written back only when save is called.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.utils.CacheStore

/**
 * User and app settings, kept as JSON through CacheStore. Settings.get is the live instance.
 */
data class Settings(
    var theme: Theme = Theme.default,
    var darkTheme: Boolean = false,
    var isFirstLoad: Boolean = true,
    var updatedSince: String = "",
    var versionCode: Int = 0,
    var keepScreenOn: Boolean = false,
    var showLogos: Boolean = true,
    var showLongTeamNames: Boolean = false,
    var showOdds: Boolean = true,
    var showTvInGameList: Boolean = true,
    var showRadioInGameList: Boolean = true,
    var hideTodayScores: Boolean = false,
    var showHiddenFeatures: Boolean = false,
    var infoItem: InfoItem? = null
) {
    companion object {
        /**
         * The first access reads CacheStore.settings, falling back to all defaults when nothing is
         * cached; every later access returns that same instance.
         */
        val get: Settings by lazy { CacheStore.settings ?: Settings() }

        /**
         * Writes the shared instance as it stands, so changes to its vars stay in memory until
         * this is called.
         */
        fun save() = CacheStore.saveSettings(get)
    }
}

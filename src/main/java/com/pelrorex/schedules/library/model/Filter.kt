package com.pelrorex.schedules.library.model

/**
 * The single filter of older versions; FilterMigrator turns a saved one into GameFilters.
 */
@Deprecated("Replaced by GameFilter")
data class Filter(val filterType: Type = Type.None, val filterValue: Int = 0) {
    /**
     * None is the default type, paired with the default filterValue 0.
     */
    enum class Type {
        None,
        Conference,
        Division,
        Team,
        Rankings,
        FavoriteTeams
    }
}

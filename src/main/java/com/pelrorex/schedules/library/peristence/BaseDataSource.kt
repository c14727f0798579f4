package com.pelrorex.schedules.library.peristence

abstract class BaseDataSource {
    /**
     * All data sources share the one database helper.
     */
    private val databaseHelper: SQLDatabaseHelper = SQLDatabaseHelper.instance

    protected fun getDatabaseHelper(): SQLDatabaseHelper {
        return databaseHelper
    }
}

/*
 * Opens the app database and creates or migrates its schema. The version given to SQLiteOpenHelper
 * is 23: a fresh install runs onCreate with every table, and an older file runs onUpgrade. The
 * onUpgrade steps are cumulative by oldVersion, e.g. from 15 it skips settings, adds alarm and
 * rebuilds the league, division, conference, game and team tables. The rebuild first reads
 * favorite team ids from the old team table and hands them to TeamFavorites later on a background
 * coroutine. The alarm and settings rows survive the rebuild, while stored game and team data is
 * discarded.
 */
package com.pelrorex.schedules.library.peristence

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.notification.AppNotification

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Raising the version runs onUpgrade on existing files, so each schema change needs both an
 * onCreate change and a guarded step there.
 */
class SQLDatabaseHelper(databaseName: String) : SQLiteOpenHelper(SportsApp.instance, databaseName, null, 23) {

    companion object {

        /**
         * Set once by the instance getter and never cleared.
         */
        private var helper: SQLDatabaseHelper? = null

        /**
         * A lazily created single helper for the app database "<packageName>.db"; the check is
         * synchronized, so threads share one helper.
         */
        val instance: SQLDatabaseHelper
            @Synchronized get() {
                if (helper == null) {
                    val databaseName = SportsApp.instance.packageName + ".db"
                    helper = SQLDatabaseHelper(databaseName)
                }
                return helper!!
            }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("" +
                "create table league ( " +
                "id integer not null primary key" +
                ",json text " +
                ");")
        db.execSQL("" +
                "create table division ( " +
                "id integer not null primary key" +
                ",conference_id integer" +
                ",json text " +
                ");")
        db.execSQL("" +
                "create table conference ( " +
                "id integer not null primary key" +
                ",college_division text" +
                ",json text " +
                ");")
        db.execSQL("" +
                "create table game ( " +
                "id integer not null primary key" +
                ",league_id integer" +
                ",home_id integer" +
                ",away_id integer" +
                ",status text" +
                ",start_time_ts integer" +
                ",start_time_str text" +
                ",week text" +
                ",json text " +
                ");")
        db.execSQL("" +
                "create table team ( " +
                "id integer not null primary key" +
                ",conference_id integer" +
                ",division_id integer" +
                ",name text" +
                ",short_name text" +
                ",temporary integer" +
                ",json text " +
                ");")
        // class is unique, so each settings class has at most one json row.
        db.execSQL("" +
                "create table settings ( " +
                "class text not null unique" +
                ",json text " +
                ");")
        // Must match the alarm table created in onUpgrade; both define the columns that
        // AlarmDataSource reads by name.
        db.execSQL("" +
                "create table alarm ( " +
                "compound_id text unique" +
                ",game_start integer" +
                ",score integer" +
                ",game_end integer" +
                ",period_end integer" +
                ",close_game integer" +
                ",overtime integer" +
                ",lead_change integer" +
                ",red_zone integer " +
                ");")
    }

    override fun onOpen(db: SQLiteDatabase) {
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // The steps run in order and are not exclusive: an oldVersion of 10 runs all three.
        if (oldVersion < 14) {
            db.execSQL("create table settings ( class text not null unique,json text );")
        }
        if (oldVersion < 18) {
            db.execSQL("create table alarm (" +
                    " compound_id text unique" +
                    ",game_start integer" +
                    ",score integer" +
                    ",game_end integer" +
                    ",period_end integer" +
                    ",close_game integer" +
                    ",overtime integer" +
                    ",lead_change integer" +
                    ",red_zone integer " +
                    ");")
        }
        if (oldVersion < 23 ) {
            // Must run before DROP TABLE team, because it reads the favorite column that the new
            // team table does not have.
            migrateTeamFavorites(db)
            db.execSQL("DROP TABLE team")
            db.execSQL("DROP TABLE game")
            db.execSQL("DROP TABLE conference")
            db.execSQL("DROP TABLE division")
            db.execSQL("DROP TABLE league")
            db.execSQL("create table game ( " +
                    "id integer not null primary key" +
                    ",league_id integer" +
                    ",home_id integer" +
                    ",away_id integer" +
                    ",status text" +
                    ",start_time_ts integer" +
                    ",start_time_str text" +
                    ",week text" +
                    ",json text " +
                    ");")
            db.execSQL("create table team ( " +
                    "id integer not null primary key" +
                    ",conference_id integer" +
                    ",division_id integer" +
                    ",name text" +
                    ",short_name text" +
                    ",temporary integer" +
                    ",json text " +
                    ");")
            db.execSQL("create table league ( " +
                    "id integer not null primary key" +
                    ",json text " +
                    ");")
            db.execSQL("create table division ( " +
                    "id integer not null primary key" +
                    ",conference_id integer" +
                    ",json text " +
                    ");")
            db.execSQL("create table conference ( " +
                    "id integer not null primary key" +
                    ",college_division text" +
                    ",json text " +
                    ");")
        }
    }

    private fun migrateTeamFavorites(database: SQLiteDatabase) {
        val c = database.rawQuery("SELECT id FROM team WHERE favorite = 1", arrayOf())
        val favoriteTeamIds = arrayListOf<Int>()
        while (c.moveToNext()) {
            favoriteTeamIds.add(c.getInt(c.getColumnIndex("id")))
        }
        c.close()

        if (favoriteTeamIds.isNotEmpty()) {
            // The ids are applied 2000 ms later on Dispatchers.Default, outside the upgrade. If no
            // team was marked, TeamFavorites is left as it is.
            CoroutineScope(Dispatchers.Default).launch {
                delay(2000)
                TeamFavorites.teamIds = favoriteTeamIds.toMutableSet()
                TeamFavorites.save()

                // After saving, announces the change through AppNotification.teamsUpdated.
                AppNotification.teamsUpdated()
            }
        }
    }
}

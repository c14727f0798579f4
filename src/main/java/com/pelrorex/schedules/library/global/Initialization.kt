/*
 * Runs the startup sequence and reports whether fresh data was fetched. When a one-time reset is
 * due or no league is cached, it wipes the league, team, game, conference and division stores and
 * reseeds them from a bundled JSON resource, then forces a network refresh. Afterwards it drops
 * games from other leagues and, if a refresh is due and the device is online, fetches an app
 * update synchronously. It finishes by adding the favorite team on first load, migrating old
 * filters and saving settings, alarms channels and sport state, in that order.
 */
package com.pelrorex.schedules.library.global

import android.util.Log
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.model.Schedule
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.notification.GameAlarmManager
import com.pelrorex.schedules.library.peristence.ConferenceStore
import com.pelrorex.schedules.library.peristence.DivisionStore
import com.pelrorex.schedules.library.peristence.GameStore
import com.pelrorex.schedules.library.peristence.LeagueDataSource
import com.pelrorex.schedules.library.peristence.Store
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.JsonAdapters
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.scores.football.schedule.chicago.bears.R
import java.util.Collections
import kotlinx.coroutines.runBlocking
import org.joda.time.LocalDate

object Initialization {

    interface StatusListener {
        fun onProgress(message: String)
    }

    enum class Result {
        Ok,
        OkUpdated,
        Error
    }

    fun initialize(statusListener: StatusListener? = null): Result {
        // Becomes OkUpdated only when the network update succeeds; a failed or skipped update
        // leaves Ok.
        var result: Result = Result.Ok

        Log.i("InitializationTask", "InitializationTask started")

        val leagueRef = LeagueDataSource.league
        val isFirstLoad = Settings.get.isFirstLoad

        if (isFirstLoad) {
            if (Sports.getSportName() != "fancy") { // don't show notification prompt for fancy sport
                Store.createEditor().putBoolean(Store.ShowTeamNotificationBanner.name, true).apply()
            }

            AnalyticsTracker.logFirstOpen("google")
        }

        val initStatus = if (isFirstLoad) "Initializing the app,\nthis may take a few moments.\n\n" else ""
        // The argument 60 is passed through to isCacheStale, which decides on its own whether a
        // refresh is due.
        var refresh = Sports.isCacheStale(60)

        // Store order is league, conferences, divisions, teams, then games; if parsing yields null
        // nothing is saved, but refresh is still forced.
        if (needsReset() || leagueRef == null) {
            LeagueDataSource.clearLeagues()
            TeamDataSource.clearTeams()
            GameStore.clearGames()
            ConferenceStore.clearConferences()
            DivisionStore.clearDivisions()

            statusListener?.onProgress("${initStatus}...updating teams...")

            // Moshi reads the bundled raw league resource through an Okio buffered source.
            val schedule = JsonAdapters.moshi.adapter(Schedule::class.java).fromJson(okio.Okio.buffer(okio.Okio.source(SportsApp.instance.resources.openRawResource(R.raw.league))))

            schedule?.let {
                LeagueDataSource.saveLeagues(Collections.singletonList(it.league))
                ConferenceStore.saveConferences(it.conferences)
                DivisionStore.saveDivisions(it.divisions)
                TeamDataSource.saveTeams(it.teams)

                statusListener?.onProgress("${initStatus}...updating games...")

                GameStore.saveGames(it.games)
            }

            refresh = true
        }

        val league = Sports.getLeague()
        // Games of other leagues are always cleared, even when no network update follows.
        GameStore.clearGamesOutsideLeague(league.id)

        // Once the postseason start date is before today, an update is attempted on every launch,
        // stale cache or not.
        if (refresh || league.postSeasonStart.isBefore(LocalDate())) {
            if (NetworkErrorReporter.isConnected()) {
                // isFirstLoad is still true here because it is cleared only further down.
                statusListener?.onProgress(if (Settings.get.isFirstLoad) "${initStatus}...updating scores..." else "...updating games...")

                // runBlocking holds the calling thread until the update call returns or throws.
                runBlocking {
                    try {
                        val appUpdate = ApiClient.getAppUpdate()
                        Sports.saveAppUpdate(appUpdate)
                        result = Result.OkUpdated
                    } catch (ex: Throwable) {
                        NetworkErrorReporter.logError(
                                "InitializationTask",
                                "app update initialization task, since: ${Settings.get.updatedSince}",
                                ex
                        )
                    }
                }
            }
        }

        Sports.refresh()

        if (isFirstLoad) {
            // Only on first load is the favorite team, when there is one, added to TeamFavorites,
            // before migrateFilters runs.
            val team = Sports.getFavoriteTeam()
            team?.let {
                TeamFavorites.add(it)
            }
        }

        // The flag is only persisted by Settings.save below.
        Settings.get.isFirstLoad = false

        migrateFilters()
        Settings.save()
        GameAlarmManager.updateTeamChannels(SportsApp.instance)
        Sports.save()

        return result
    }

    /**
     * The flag defaults to true, so the first call on a fresh preference store returns true and
     * clears it; later calls return false.
     */
    private fun needsReset(): Boolean {
        if (Store.prefs.getBoolean("reset-2019-04-25", true)) {
            Store.createEditor().putBoolean("reset-2019-04-25", false).apply()
            // updatedSince is reset to a fixed timestamp alongside the data wipe; Settings.save in
            // initialize persists it.
            Settings.get.updatedSince = "2020-02-07 06:00:00"
            return true
        }

        return false
    }

}

/*
 * Keeps app-wide read caches over the league, team, game, standings, poll, stats and alarm stores.
 * Each cache is null until its getter first loads it, and is set back to null so the next read
 * reloads it. saveAppUpdate and handleLiveUpdate write a server response into the stores, reset
 * the caches they touch, and only then fire the AppNotification hooks. The persisted State keeps
 * the update's flags and ad settings across launches through the preference file.
 */
package com.pelrorex.schedules.library

import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import com.pelrorex.schedules.library.model.AdKey
import com.pelrorex.schedules.library.model.AlertInfo
import com.pelrorex.schedules.library.model.League
import com.pelrorex.schedules.library.model.Polls
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Standings
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.network.responses.AbstractRecordsResponse
import com.pelrorex.schedules.library.network.responses.AppUpdateResponse
import com.pelrorex.schedules.library.network.responses.LiveUpdateResponse
import com.pelrorex.schedules.library.network.responses.StatsData
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.AlarmDataSource
import com.pelrorex.schedules.library.peristence.GameStore
import com.pelrorex.schedules.library.peristence.LeagueDataSource
import com.pelrorex.schedules.library.peristence.Persistence
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.schedules.library.utils.CacheStore
import com.pelrorex.schedules.library.utils.JsonAdapters
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.chicago.bears.R
import org.joda.time.LocalDate
import retrofit2.Response

/**
 * The in-memory face of the stores that the screens read, plus this app's sport configuration.
 * Caches load lazily and are dropped by the *Changed hooks that AppNotification runs.
 */
class Sports private constructor() {

    /**
     * This app's own league and team (from the app resources).
     */
    class Current(val leagueId: Int?, val teamTag: String)

    /**
     * What the last app update said beyond the stores; kept across launches.
     */
    data class State(
        val lastUpdate: Long = 0,
        val showUpgrade: Boolean = false,
        val showPlayerPics: Boolean = false,
        val alertInfo: AlertInfo? = null,
        val waterfalls: Map<Int, List<String>> = mapOf(),
        val adKeys: Map<String, AdKey> = mapOf()
    )

    /**
     * first and last are the start days of the first and last games that carry the label, in the
     * order GameStore returns them.
     */
    private class Week(val label: String, val first: LocalDate, val last: LocalDate)

    companion object {
        private const val STATE_KEY = "sports"

        /**
         * Read from resources on first use and kept for the rest of the process.
         */
        val current: Current by lazy {
            Current(SportsApp.instance.resources.getInteger(R.integer.league_id), Util.getString(R.string.team_tag))
        }

        /**
         * Null means not loaded; each getter below fills its own field on first read, and the
         * *Changed hooks or refresh set it back to null.
         */
        private var league: League? = null
        private var teamMap: Map<Int, Team>? = null
        private var weekList: List<Week>? = null
        private var polls: Polls? = null
        private var stats: StatsData? = null
        private var standingsList: List<Standings>? = null
        private var alarmIds: MutableSet<String>? = null
        /**
         * Held only in memory, so it is true again on every process start.
         */
        private var playerStats = true

        private val stateAdapter by lazy { JsonAdapters.moshi.adapter(State::class.java) }
        /**
         * Loaded once, when the companion is first used. With no saved key the default State
         * applies, and its lastUpdate of 0 makes isCacheStale true for any positive minutes.
         */
        private var state: State = Persistence.preferenceFile.read(STATE_KEY)?.let { stateAdapter.fromJson(it) } ?: State()

        /**
         * A null result is cached as null, so each call asks LeagueDataSource again until a league
         * is stored.
         */
        private fun leagueOrNull(): League? = league ?: LeagueDataSource.league.also { league = it }

        /**
         * Throws NullPointerException while no league is stored, so call it only after an app
         * update has saved one.
         */
        fun getLeague(): League = leagueOrNull()!!

        /**
         * Keyed by team id; if two teams share an id, associateBy keeps the last one.
         */
        fun teams(): Map<Int, Team> = teamMap ?: TeamDataSource.getTeams(true).associateBy { it.id }.also { teamMap = it }

        /**
         * Compares shortName with the team_tag resource, ignoring case, so a tag "ABC" matches
         * "abc". Returns null when no stored team matches.
         */
        fun getFavoriteTeam(): Team? = teams().values.firstOrNull { it.shortName.equals(current.teamTag, true) }

        fun getSportName(): String = Util.getString(R.string.sport_name)

        fun splashTitle(): String = Util.getString(R.string.splash_title)

        /**
         * False while no league is stored; isAfter is strict, so this turns true only on the day
         * after postSeasonEnd.
         */
        val isSeasonOver: Boolean
            get() = leagueOrNull()?.let { LocalDate.now().isAfter(it.postSeasonEnd) } ?: false

        /**
         * The splash runs first until the app has been initialized once.
         */
        fun isViewSplash(): Boolean = Settings.get.isFirstLoad

        /**
         * Example: with minutes = 30 the limit is 1,800,000 ms since the last app update. The Long
         * literal makes the product a Long, so large minute counts cannot overflow Int.
         */
        fun isCacheStale(minutes: Int): Boolean = System.currentTimeMillis() - state.lastUpdate > minutes * 60_000L

        /**
         * The weeks of the league's games in date order, each spanning its first to last game day.
         */
        private fun weeks(): List<Week> = weekList ?: (leagueOrNull()?.let { GameStore.gamesForLeague(it.id) } ?: emptyList())
            .filter { !it.week.isNullOrBlank() }
            .groupBy { it.week!! }
            .map { (label, games) -> Week(label, games.first().startDay, games.last().startDay) }
            .also { weekList = it }

        /**
         * The week being played on the date, else the next one; after the season the last week.
         */
        fun weekFor(date: LocalDate): String = weeks().let { weeks ->
            (weeks.firstOrNull { !date.isAfter(it.last) } ?: weeks.lastOrNull())?.label ?: ""
        }

        /**
         * The week after (or before) the given one; the same week at either end.
         */
        fun shiftWeek(next: Boolean, week: String): String = weeks().let { weeks ->
            val index = weeks.indexOfFirst { it.label == week }
            // An unknown week gives index -1. Going next then reads index 0, the first week; going
            // back reads -2, which returns the given week unchanged.
            weeks.getOrNull(if (next) index + 1 else index - 1)?.label ?: week
        }

        /**
         * The date kept within the league's season.
         */
        fun adjustedDate(date: LocalDate): LocalDate {
            // With no stored league, the date passes through unchanged.
            val league = leagueOrNull() ?: return date
            return when {
                // isBefore and isAfter are strict, so dates that fall exactly on preSeasonStart or
                // postSeasonEnd are kept as they are.
                date.isBefore(league.preSeasonStart) -> league.preSeasonStart
                date.isAfter(league.postSeasonEnd) -> league.postSeasonEnd
                else -> date
            }
        }

        /**
         * A response with no body changes nothing. The stores, State and Settings are all written
         * before the notifications at the end, so listeners read the new data.
         */
        fun saveAppUpdate(response: Response<AppUpdateResponse>) {
            val update = response.body() ?: return
            update.leagues?.let { LeagueDataSource.saveLeagues(it) }
            update.teams?.let { TeamDataSource.saveTeams(it) }
            // Clearing here makes saveRecords below reload the teams just saved instead of the
            // stale cached map.
            teamMap = null
            saveRecords(update)
            // Games are saved before removals, so an id that appears in both lists ends up
            // deleted.
            update.games?.let { GameStore.saveGames(it) }
            update.gameIdsToRemove?.let { GameStore.deleteGames(it) }
            update.standings?.let { CacheStore.saveStandings(it); standingsList = it }
            // The cache is cleared rather than set, so rankings() reads back the parsed value that
            // CacheStore kept.
            update.polls?.let { CacheStore.savePolls(Polls.parse(it)); polls = null }
            // State is replaced whole. A null adKeys becomes an empty map, so adKeys() finds no
            // network keys, and lastUpdate is stamped now, which restarts the isCacheStale clock.
            state = State(System.currentTimeMillis(), update.showUpgrade, update.showPlayerPics, update.alertInfo,
                    update.waterfalls, update.adKeys ?: mapOf())
            save()
            Settings.get.showHiddenFeatures = update.showHiddenFeatures
            // A blank serverTime leaves the previous updatedSince in place.
            if (update.serverTime.isNotBlank()) Settings.get.updatedSince = update.serverTime
            Settings.save()

            AppNotification.leaguesUpdated()
            AppNotification.teamsUpdated()
            AppNotification.standingsUpdated()
            AppNotification.gamesUpdated()
        }

        /**
         * Only games and team records change here. State, standings and lastUpdate stay as they
         * are, so isCacheStale is not reset.
         */
        fun handleLiveUpdate(response: Response<LiveUpdateResponse>) {
            val update = response.body() ?: return
            update.games?.let { GameStore.saveGames(it) }
            saveRecords(update)
            AppNotification.gamesUpdated()
        }

        /**
         * Copies the response's team records ("rs") and series records ("sr") onto the stored teams.
         */
        private fun saveRecords(response: AbstractRecordsResponse) {
            // Missing maps count as empty. A team in neither map is skipped, and a team found in
            // only one map keeps its current value for the other field.
            val records = response.records ?: mapOf()
            val series = response.seriesRecords ?: mapOf()
            val changed = teams().values.filter { it.id in records || it.id in series }
                .map { it.copy(record = records[it.id] ?: it.record, seriesRecords = series[it.id] ?: it.seriesRecords) }
            // Teams are written and the cache dropped only when something changed; otherwise the
            // cached map is still valid.
            if (changed.isNotEmpty()) {
                TeamDataSource.saveTeams(changed)
                teamMap = null
            }
        }

        /**
         * A null from CacheStore is cached as null, so each call reads the store again until stats
         * are saved. standings() behaves the same way.
         */
        fun statsData(): StatsData? = stats ?: CacheStore.statsData.also { stats = it }

        /**
         * Writes through to the store, keeps the same object as the cache, then notifies.
         */
        fun saveStatsData(data: StatsData) {
            CacheStore.saveStatsData(data)
            stats = data
            AppNotification.statsUpdated()
        }

        fun standings(): List<Standings>? = standingsList ?: CacheStore.standings.also { standingsList = it }

        fun saveStandings(standings: List<Standings>) {
            CacheStore.saveStandings(standings)
            standingsList = standings
            AppNotification.standingsUpdated()
        }

        /**
         * A missing poll store yields an empty Polls, and that value is cached. Later store writes
         * are seen only after polls is cleared, which saveAppUpdate and refresh do.
         */
        fun rankings(): Polls = polls ?: (CacheStore.polls ?: Polls()).also { polls = it }

        fun isPlayerStats(): Boolean = playerStats

        fun setPlayerStats(player: Boolean) {
            playerStats = player
        }

        /**
         * The returned set is the live cache. Adding to it changes what containsAlarm reports but
         * not AlarmDataSource, and onAlarmsChanged discards such changes.
         */
        fun alarmIdSet(): MutableSet<String> = alarmIds ?: AlarmDataSource.getAlarmIds().toMutableSet().also { alarmIds = it }

        fun containsAlarm(alarmId: String): Boolean = alarmIdSet().contains(alarmId)

        fun onAlarmsChanged() {
            alarmIds = null
        }

        fun isDarkTheme(): Boolean = Settings.get.darkTheme

        fun useDarkIcons(): Boolean = !isDarkTheme()

        fun isShowAppUpdate(): Boolean = state.showUpgrade

        fun getAlertInfo(): AlertInfo? = state.alertInfo

        fun getNewsIcon(): Drawable? = AppCompatResources.getDrawable(SportsApp.instance, R.drawable.icon)

        /**
         * Url of the player's picture and its width to height ratio (pictures are 3:2), when the
         * server allows player pictures.
         */
        fun playerImage(externalId: String): Pair<String, Float>? =
            if (state.showPlayerPics && externalId.isNotBlank()) Pair(SportsApp.instance.getString(R.string.player_image_url, externalId), 1.5f) else null

        /**
         * Taken from the last app update's State; AdController picks one waterfall from these,
         * using the Int keys as percents of traffic.
         */
        fun waterfalls(): Map<Int, List<String>> = state.waterfalls

        fun adKeys(): Map<String, AdKey> = state.adKeys

        /**
         * Weeks are built from the league's games, so a league change clears them too.
         */
        fun leaguesChanged() {
            league = null
            weekList = null
        }

        fun teamsChanged() {
            teamMap = null
        }

        fun gamesChanged() {
            weekList = null
        }

        /**
         * Drops every cache so the next reads come from the stores.
         */
        fun refresh() {
            // Also clears polls, stats, standings and alarms, which leaguesChanged and
            // teamsChanged leave alone. State is not touched.
            leaguesChanged()
            teamsChanged()
            polls = null
            stats = null
            standingsList = null
            alarmIds = null
        }

        /**
         * Only State is written here; each cache has its own store.
         */
        fun save() {
            Persistence.preferenceFile.write(STATE_KEY, stateAdapter.toJson(state))
        }
    }
}

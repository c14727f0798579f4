/*
 * Checks game filters end to end. It covers the filter screen narrowing the week list and changing
 * the toolbar title, a team filter showing the team's season with its bye week, and each
 * GameFilterType in GameStore.gamesForFilters. It also covers the one-time migration of the old
 * single Filter and the store queries behind the lists. openFilters clears saved filters and opens
 * GameFilterActivity from the main screen; pick taps a filter row, which toggles that filter, then
 * idles so the main list can redraw.
 */
package com.pelrorex.schedules

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.R
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.extensions.formatDate
import com.pelrorex.schedules.library.global.Initialization
import com.pelrorex.schedules.library.global.migrateFilters
import com.pelrorex.schedules.library.model.Filter
import com.pelrorex.schedules.library.model.GameFilter
import com.pelrorex.schedules.library.model.GameFilterType
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.ConferenceStore
import com.pelrorex.schedules.library.peristence.DivisionStore
import com.pelrorex.schedules.library.peristence.GameStore
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.schedules.library.ui.activities.GameFilterActivity
import com.pelrorex.schedules.library.ui.views.FilterItemView
import com.pelrorex.schedules.library.utils.CacheStore
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class GameFilterTest {

    /** Launches with no filters and opens the filter screen from the toolbar's filter icon. */
    private fun openFilters(): Pair<Activity, GameFilterActivity> {
        val main = AppRun.launch()
        // Saved before the filter screen opens, so both screens start with no filter chosen.
        GameFilter.save(emptyList())
        AppRun.idle(300)
        main.findViewById<View>(R.id.toolbarFilterIcon).performClick()
        return main to AppRun.start(GameFilterActivity::class.java, shadowOf(main).nextStartedActivity)
    }

    /**
     * Only rows the RecyclerView has laid out are searched; first throws when the name is not
     * among them.
     */
    private fun GameFilterActivity.pick(name: String) {
        val list = findViewById<RecyclerView>(R.id.filterList)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it is FilterItemView && name in AppRun.texts(it) }.performClick()
        AppRun.idle(400)
    }

    private fun Activity.title() = AppRun.texts(findViewById<View>(R.id.toolbarNavText))

    /**
     * Keeps rows containing @ as a set, so order is ignored and the comparison is only about which
     * games show.
     */
    private fun Activity.games() = GameRows.of(this).filter { "@" in it }.toSet()

    @Test
    fun filterScreenNarrowsTheWeeksGames() {
        val (main, filters) = openFilters()
        val week = setOf("Packers@Bears", "Lions@Browns", "Bengals@Vikings", "Ravens@Steelers")
        assertEquals(week, main.games())
        filters.pick("NFC North")
        // The title puts the week and the active filters on separate lines.
        assertEquals(listOf("Week 4\nNFC North"), main.title())
        assertEquals(week - "Ravens@Steelers", main.games())
        assertTrue(GameRows.of(main).none { it.startsWith("bye") })
        filters.pick("Baltimore Ravens")
        // Filters combine as a union: adding the Ravens brings Ravens@Steelers back next to the
        // NFC North games.
        assertEquals(listOf("Week 4\nNFC North, Ravens"), main.title())
        assertEquals(week, main.games())
        // Picking an active filter again removes it; with both gone the title is the week alone
        // and nothing is saved.
        filters.pick("NFC North")
        filters.pick("Baltimore Ravens")
        assertEquals(listOf("Week 4"), main.title())
        assertEquals(emptyList<GameFilter>(), GameFilter.all)
    }

    @Test
    fun teamFilterShowsItsScheduleWithTheByeWeekAndAWeekShowsItsByeTeams() {
        val (main, filters) = openFilters()
        filters.pick("Chicago Bears")
        assertEquals(listOf("Bears"), main.title())
        // The team view lists its preseason and regular season under their own headers, with the
        // Week 3 bye placed between its games.
        assertEquals(listOf("[Preseason]", "Bears@Ravens", "[Regular Season]", "Vikings@Bears", "Bears@Packers",
            "team bye: Week 3", "Packers@Bears", "Bears@Lions", "Browns@Bears"), GameRows.of(main) - "banner")
        // A game labelled "Preseason" alone, and today's final with scores hidden: status, week and date lines.
        Settings.get.hideTodayScores = true
        // copy keeps every other field, so the row is still found as Packers@Bears.
        val final = GameStore.getGameById(1013)!!.copy(status = "completed", footballLive = null, start = DateTime.now())
        GameStore.saveGames(listOf(GameStore.getGameById(901)!!.copy(week = "Preseason"), final))
        AppNotification.gamesUpdated()
        AppRun.idle(400)
        val row = GameRows.game(main, "Packers@Bears")
        assertTrue(row.toString(), row.contains("${final.statusDisplay}\nWeek 4\n${final.start.formatDate()}"))
        Settings.get.hideTodayScores = false

        // Picking the team again clears that filter and returns to the week view.
        filters.pick("Chicago Bears")
        main.findViewById<View>(R.id.toolbarNavPrevious).performClick()
        AppRun.idle(400)
        assertEquals(listOf("Week 3"), main.title())
        val bye = GameRows.of(main).last()
        // The bye row lists teams without a Week 3 game: the Bears are in it, while the Packers,
        // who play Lions@Packers that week, are not.
        assertTrue(bye, bye.startsWith("bye: ") && listOf("Bears", "Steelers", "Bills").all { it in bye } && "Packers" !in bye)
        // with a division filter only that division's teams are listed
        filters.pick("NFC North")
        main.findViewById<View>(R.id.toolbarNavPrevious).performClick()
        AppRun.idle(400)
        // With NFC North chosen, the Bears are the only team of that division without a Week 3
        // game.
        assertEquals("bye: Bears", GameRows.of(main).last())
        filters.pick("NFC North")
    }

    @Test
    fun eachFilterTypeSelectsItsGames() {
        AppRun.launch()
        // Ids of the Week 4 games that match the given filters.
        fun ids(vararg filters: GameFilter) = GameStore.gamesForFilters(filters.toList(), "Week 4").map { it.id }
        // A game counts when either side matches: conference 2 is the NFC, so Packers@Bears and
        // the two games with one NFC side come back, and Ravens@Steelers (1012) does not.
        assertEquals(listOf(1013, 1014, 1015), ids(GameFilter(GameFilterType.conference, 2)))
        assertEquals(listOf(1012, 1014, 1015), ids(GameFilter(GameFilterType.division, 2)))
        assertEquals(listOf(1014), ids(GameFilter(GameFilterType.team, 7)))
        // ranked teams: Ravens 1, Bears 2, Packers 3
        assertEquals(listOf(1012, 1013), ids(GameFilter(GameFilterType.rankings, 0)))
        // The Bears are a favourite at launch, so only Packers@Bears matches.
        assertEquals(listOf(1013), ids(GameFilter(GameFilterType.favorites, 0)))
        // No game in this data matches a collegeDivision filter.
        assertEquals(listOf<Int>(), ids(GameFilter(GameFilterType.collegeDivision, 0)))
        // several filters: the games of any
        assertEquals(listOf(1012, 1014), ids(GameFilter(GameFilterType.team, 5), GameFilter(GameFilterType.team, 22)))
    }

    @Test
    fun theOldSingleFilterMigratesOnce() {
        AppRun.launch()
        // Each call starts from no saved filters, stores one old Filter, migrates it and checks
        // that the old value was cleared.
        fun migrated(type: Filter.Type, value: Int = 0): List<GameFilter> {
            GameFilter.save(emptyList())
            CacheStore.saveFilter(Filter(type, value))
            Initialization.migrateFilters()
            assertNull(CacheStore.filter)
            return GameFilter.all
        }
        assertEquals(listOf<GameFilter>(), migrated(Filter.Type.None))
        assertEquals(listOf(GameFilter(GameFilterType.conference, 2)), migrated(Filter.Type.Conference, 2))
        assertEquals(listOf(GameFilter(GameFilterType.division, 6)), migrated(Filter.Type.Division, 6))
        assertEquals(listOf(GameFilter(GameFilterType.team, 21)), migrated(Filter.Type.Team, 21))
        // The rankings filter keeps no value, so the old value 3 becomes 0.
        assertEquals(listOf(GameFilter(GameFilterType.rankings, 0)), migrated(Filter.Type.Rankings, 3))
        // favourite teams become team filters; with none nothing is saved
        val steelers = Sports.teams().getValue(8)
        TeamFavorites.add(steelers)
        // FavoriteTeams becomes one team filter per favourite: the Bears (21), then the newly
        // added Steelers (8).
        assertEquals(listOf(GameFilter(GameFilterType.team, 21), GameFilter(GameFilterType.team, 8)),
            migrated(Filter.Type.FavoriteTeams))
        TeamFavorites.remove(steelers)
        val bears = Sports.teams().getValue(21)
        TeamFavorites.remove(bears)
        assertEquals(listOf<GameFilter>(), migrated(Filter.Type.FavoriteTeams))
        // Puts back the favourites and filters that this test changed.
        TeamFavorites.add(bears)
        GameFilter.save(emptyList())
    }

    @Test
    fun storesAnswerTheirQueries() {
        AppRun.launch()
        assertEquals(listOf(1009, 1010, 1011), GameStore.gamesForWeek("Week 3").map { it.id })
        // Team 21's games across preseason (901) and regular season.
        assertEquals(listOf(901, 1001, 1006, 1013, 1016, 1020), GameStore.gamesForTeam(Sports.teams().getValue(21)).map { it.id })
        // a game of another league is cleared, the league's own stay
        GameStore.saveGame(GameStore.getGameById(1003)!!.copy(id = 7003, leagueId = 2))
        // Games are removed by leagueId: the copy with leagueId 2 goes, and the original 1003 of
        // league 1 stays.
        GameStore.clearGamesOutsideLeague(1)
        assertNull(GameStore.getGameById(7003))
        assertNotNull(GameStore.getGameById(1003))

        // teams without a game in the week, temporary teams left out; an unknown week has all
        TeamDataSource.saveTeams(listOf(Sports.teams().getValue(1).copy(id = 33, temporary = 1)))
        // Week 3's three games cover teams 5, 6, 7, 22, 23 and 24, and the temporary team 33 is
        // left out, so 32 − 6 = 26 ids remain.
        assertEquals((1..32) - listOf(5, 6, 7, 22, 23, 24), TeamDataSource.getTeamIdsWithoutGamesInWeek("Week 3").sorted())
        // An unknown week has no games, so all 32 regular teams come back, still without the
        // temporary 33.
        assertEquals((1..32).toList(), TeamDataSource.getTeamIdsWithoutGamesInWeek("Week 99").sorted())

        assertEquals(listOf("AFC", "NFC"), ConferenceStore.conferences.map { it.shortName })
        assertEquals("NFC", ConferenceStore[2]?.shortName)
        assertNull(ConferenceStore[3])
        // divisions in conference order
        DivisionStore.saveDivisions(listOf(DivisionStore[2]!!.copy(id = 9, displayName = "AFC Other")))
        // Division 9 is a copy of division 2, so it shares that conference and lands after
        // divisions 1–4 and before 5–8.
        assertEquals(listOf(1, 2, 3, 4, 9, 5, 6, 7, 8), DivisionStore.divisions.map { it.id })
        assertEquals("NFC North", DivisionStore[6]?.displayName)
    }
}

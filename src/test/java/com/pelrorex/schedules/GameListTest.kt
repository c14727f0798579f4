/*
 * Checks the main week list: its section headers, game rows and bye row, week changes with the
 * toolbar arrows, and the team-alerts banner. It also checks how Sports maps dates to weeks and
 * how games are ordered within a day. tap clicks a view and idles 400 ms so the list can rebuild
 * before it is read. day formats an offset from today as a bracketed header, so the expectations
 * follow the current date. games keeps only headers, which start with [, and games, which contain
 * @.
 */
package com.pelrorex.schedules

import android.app.Activity
import android.view.View
import com.pelrorex.schedules.library.R
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Alarm
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.peristence.GameStore
import com.pelrorex.schedules.library.peristence.Store
import com.pelrorex.schedules.library.ui.activities.TeamListActivity
import com.pelrorex.schedules.library.ui.fragments.GameListFragment
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class GameListTest {

    private fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        AppRun.idle(400)
    }

    private fun Activity.title() = AppRun.texts(findViewById<View>(R.id.toolbarNavText))

    private fun Activity.games() = GameRows.of(this).filter { it.startsWith("[") || "@" in it }

    /**
     * The pattern EEEE, MMMM d gives the full weekday and month names and an unpadded day, wrapped
     * in brackets like the section headers.
     */
    private fun day(offset: Int) = "[${LocalDate.now().plusDays(offset).toString("EEEE, MMMM d")}]"

    @Test
    fun weekListShowsItsSectionsAndTheArrowsChangeTheWeek() {
        GameRows.pinToday()
        val main = AppRun.launch()
        assertEquals(listOf("Week 4"), main.title())
        // The bye row is checked apart from the others because only its start and one absent team
        // are fixed.
        val rows = GameRows.of(main) - "banner"
        assertEquals(listOf("[Live Now]", "Packers@Bears", "[Today]", "Lions@Browns", "[Tomorrow]", "Bengals@Vikings",
            day(-3), "Ravens@Steelers"), rows.dropLast(1))
        // The Bears play this week, so they are not in the bye list.
        assertTrue(rows.last(), rows.last().startsWith("bye: Bills, Dolphins") && "Bears" !in rows.last())
        assertTrue(GameRows.game(main, "Packers@Bears").containsAll(listOf("10", "17", "8:42 3rd")))

        main.tap(R.id.toolbarNavNext)
        assertEquals(listOf("Week 5"), main.title())
        assertEquals(listOf(day(4), "Bears@Lions", day(7), "Packers@Vikings", "Steelers@Ravens", day(8), "Bengals@Browns"),
            main.games())
        main.tap(R.id.toolbarNavPrevious)
        main.tap(R.id.toolbarNavPrevious)
        assertEquals(listOf("Week 3"), main.title())
        // Two taps back from Week 5 give Week 3, whose games fall ten and seven days ago.
        assertEquals(listOf(day(-10), "Lions@Packers", day(-7), "Vikings@Ravens", "Browns@Bengals"), main.games())

        // Made visible by a pager before it has a view, the list waits for its onResume.
        GameListFragment().setUserVisibleHint(true)
    }

    @Test
    fun teamAlertsPromptOpensTheTeamListAndGoesAwayOnEitherAnswer() {
        val main = AppRun.launch()
        // Sets the banner flag and moves to another week, so the list is rebuilt with the banner
        // as its first row.
        fun prompt() {
            Store.createEditor().putBoolean(Store.ShowTeamNotificationBanner.name, true).commit()
            main.tap(R.id.toolbarNavNext)
            assertEquals("banner", GameRows.of(main).first())
        }
        prompt()
        main.tap(R.id.buttonNo)
        assertFalse("banner" in GameRows.of(main))
        main.tap(R.id.toolbarNavPrevious)
        // Going back to the earlier week still shows no banner, so the "no" answer holds beyond
        // the current list.
        assertFalse("banner" in GameRows.of(main))

        // Empties the queue of started activities, so the later check sees only what the "yes"
        // answer starts.
        while (shadowOf(AppRun.app).nextStartedActivity != null) Unit
        prompt()
        main.tap(R.id.buttonYes)
        assertEquals(TeamListActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
        assertFalse("banner" in GameRows.of(main))
    }

    @Test
    fun weeksFollowTheSeasonDates() {
        AppRun.launch()
        val today = LocalDate.now()
        val league = Sports.getLeague()
        // before the season and on its first day: the first week; between weeks: the next one
        assertEquals("Preseason Week 1", Sports.weekFor(league.preSeasonStart.minusDays(30)))
        assertEquals("Preseason Week 1", Sports.weekFor(league.preSeasonStart))
        assertEquals("Week 1", Sports.weekFor(today.minusDays(40)))
        // mid-season a week lasts to its last game day
        assertEquals("Week 3", Sports.weekFor(today.minusDays(7)))
        assertEquals("Week 4", Sports.weekFor(today.minusDays(6)))
        // after the season: the last week
        assertEquals("Week 6", Sports.weekFor(league.postSeasonEnd.plusDays(1)))

        assertEquals("Week 5", Sports.shiftWeek(true, "Week 4"))
        assertEquals("Week 3", Sports.shiftWeek(false, "Week 4"))
        // shiftWeek stops at both ends: back from Week 1 gives the preseason week, and neither end
        // moves any further.
        assertEquals("Preseason Week 1", Sports.shiftWeek(false, "Week 1"))
        assertEquals("Preseason Week 1", Sports.shiftWeek(false, "Preseason Week 1"))
        assertEquals("Week 6", Sports.shiftWeek(true, "Week 6"))

        // adjustedDate clamps a date into the span from preseason start to postseason end; today,
        // inside the span, is returned unchanged.
        assertEquals(league.preSeasonStart, Sports.adjustedDate(league.preSeasonStart.minusDays(1)))
        assertEquals(today, Sports.adjustedDate(today))
        assertEquals(league.postSeasonEnd, Sports.adjustedDate(league.postSeasonEnd.plusDays(1)))
    }

    @Test
    fun gamesSortByDayThenFavouriteThenStartThenAlarm() {
        val main = AppRun.launch()
        val steelers = Sports.teams().getValue(8)
        val alarm = Alarm(GameStore.getGameById(1003)!!).apply { score = true }
        TeamFavorites.add(steelers)
        alarm.save()
        // Three taps back from Week 4 reach Week 1.
        repeat(3) { main.tap(R.id.toolbarNavPrevious) }
        assertEquals(listOf("Week 1"), main.title())
        // day -21: the favourite's 15:25 game, then of the two 12:00 games the one with an alarm
        assertEquals(listOf(day(-24), "Vikings@Bears", day(-21), "Browns@Steelers", "Ravens@Bengals", "Packers@Lions"),
            main.games())
        main.tap(R.id.toolbarNavNext)
        // a favourite's game stays on its day
        assertEquals(listOf(day(-17), "Bengals@Ravens", day(-14), "Bears@Packers", "Lions@Vikings", day(-13), "Steelers@Browns"),
            main.games())
        // Removes the favourite and the alarm this test added.
        TeamFavorites.remove(steelers)
        alarm.remove()
    }
}

/*
 * Opens each drawer tab the way the app does, either by launching with a
 * com.pelrorex.schedules.action intent or by a drawer menu action, and checks its toolbar title,
 * its content from ScheduleServer, and what a tap starts. started() drains Robolectric's
 * started-activity queue, so calling it just before a tap leaves only the activities that tap
 * started. views() collects every view of a given type under a root.
 */
package com.pelrorex.schedules

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.navigation.NavigationView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.activities.StatDetailActivity
import com.pelrorex.schedules.library.ui.stats.SingleStatHeaderRow
import com.pelrorex.schedules.library.ui.views.SportsTabLayout
import com.pelrorex.schedules.library.utils.CacheStore
import com.pelrorex.schedules.server.ScheduleServer
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The drawer tabs (jobs 12-15), each opened as the app opens it: deep-link action or drawer item. */
@RunWith(RobolectricTestRunner::class)
class TabsTest {

    private fun open(action: String) = AppRun.launch(Intent("com.pelrorex.schedules.action.$action"))

    private fun shownWith(main: MainActivity, text: String) = AppRun.waitFor { AppRun.texts(main).takeIf { text in it } }

    /** Every activity the app started since the last call. */
    private fun started() = generateSequence { shadowOf(AppRun.app).nextStartedActivity }.toList()

    /**
     * Depth-first: a matching view is returned without searching its children.
     */
    private fun <T : View> views(view: View, type: Class<T>): List<T> = when {
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it), type) }
        else -> emptyList()
    }

    @Test
    fun newsShowsTeamItemsThenLeagueItemsAndATapOpensTheLink() {
        val main = open("NEWS")
        val shown = shownWith(main, "Week 4 injury report")
        assertEquals("News", main.supportActionBar?.title)
        // The first news item must sit at an index from 0 up to the other item's index, so it is
        // both shown and listed earlier.
        assertTrue(shown.toString(), shown.indexOf("Overtime field goal sinks Green Bay") in 0 until shown.indexOf("Week 4 injury report"))
        // Drains earlier started activities so that single() below sees only what the tap starts.
        started()
        main.findViewById<ViewGroup>(ViewIds.newsList).getChildAt(0).performClick()
        val link = started().single()
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://news.example/chi/1", link.dataString)
    }

    @Test
    fun standingsComeFromTheServerPerDivisionAndPerConference() {
        val main = AppRun.launch()
        // A result after the launch's app update reaches the tab only through /req/standings.
        ScheduleServer.season.changeGame(1016, "ls" to listOf(listOf(0, 0, 0, 0), listOf(7, 0, 0, 0)))
        main.findViewById<NavigationView>(ViewIds.navigationView).menu.performIdentifierAction(ViewIds.drawer_standings, 0)
        val bears = listOf("Bears", "2", "1", "0", "0.667", "47", "44")
        // The seven texts of the team's row must appear consecutively, and not at the very start
        // of the screen's texts.
        val shown = AppRun.waitFor { AppRun.texts(main).takeIf { Collections.indexOfSubList(it, bears) > 0 } }
        assertEquals("Standings", main.supportActionBar?.title)
        // In the division view, the division header comes before both teams, and one team is
        // listed above the other.
        assertTrue(shown.toString(), shown.indexOf("NFC North") < shown.indexOf("Packers") && shown.indexOf("Packers") < shown.indexOf("Bears"))
        // Tab 1 switches to the conference grouping: the conference name shows and the division
        // header is gone.
        main.findViewById<SportsTabLayout>(ViewIds.tabLayout).getTabAt(1)!!.select()
        AppRun.idle()
        val conference = AppRun.texts(main)
        assertTrue(conference.toString(), "NFC" in conference && "NFC North" !in conference)
    }

    @Test
    fun statsActionShowsLeadersAndAStatOpensItsDetail() {
        val main = open("STATS")
        val shown = shownWith(main, "A. Rowe, QB")
        assertEquals("Stats", main.supportActionBar?.title)
        assertTrue(shown.toString(), shown.containsAll(listOf("Passing", "Rushing", "Receiving", "Passing Yards")))
        started()
        // Finds the header row whose texts include the stat name and taps it; the tap must start
        // exactly one activity, StatDetailActivity.
        views(main.window.decorView, SingleStatHeaderRow::class.java).first { "Passing Yards" in AppRun.texts(it) }.performClick()
        val intent = started().single()
        assertEquals(StatDetailActivity::class.java.name, intent.component?.className)
        val detail = AppRun.start(StatDetailActivity::class.java, intent)
        AppRun.idle()
        val rows = AppRun.texts(detail)
        // The detail opens with the category and the stat, then numbered leader rows giving rank,
        // name and value.
        assertEquals(listOf("Passing", "Passing Yards", "1.", "A. Rowe, QB", "902", "2.", "L. Crane, QB"), rows.take(7))
        // The team switch pages the team categories instead.
        main.findViewById<View>(ViewIds.teamToggle).performClick()
        shownWith(main, "Offense")
    }

    @Test
    fun settingsApplyToTheListAndTheThemeRestartsIntoSettings() {
        val main = AppRun.launch()
        val menu = main.findViewById<NavigationView>(ViewIds.navigationView).menu
        menu.performIdentifierAction(ViewIds.drawer_settings, 0)
        AppRun.idle()
        for (id in listOf(ViewIds.keepScreenOnSwitch, ViewIds.tvSwitch, ViewIds.longNamesSwitch))
            main.findViewById<SwitchCompat>(id).performClick()
        // The keep-screen-on switch changes the window flags at once, not only the stored
        // settings.
        assertTrue(main.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        // Three clicks flip three defaults: keep-screen-on and long names end on, and the TV
        // setting ends off.
        assertTrue(CacheStore.settings!!.run { keepScreenOn && !showTvInGameList && showLongTeamNames })
        main.onBackPressed()
        val list = shownWith(main, "Live Now")
        // With TV hidden and long names on, a row shows the radio entry but no TV entry, and shows
        // the team name on two lines with its record.
        assertFalse(list.toString(), "a FOX" in list)
        assertTrue(list.toString(), "a WBBM 780" in list && "3 Green Bay\nPackers 2-1" in list)

        menu.performIdentifierAction(ViewIds.drawer_settings, 0)
        AppRun.idle()
        // Drains started activities so that the restart intent is the only one left.
        started()
        main.findViewById<SwitchCompat>(ViewIds.darkThemeSwitch).performClick()
        // Changing the theme finishes the screen; the new main screen must open on settings with
        // the dark theme switch still on.
        assertTrue(main.isFinishing)
        val again = AppRun.start(MainActivity::class.java, started().single())
        AppRun.idle()
        assertEquals("Settings", again.supportActionBar?.title)
        assertTrue(again.findViewById<SwitchCompat>(ViewIds.darkThemeSwitch).isChecked)
    }
}

/*
 * Exercises MainActivity's navigation: the menu key opens the drawer and back closes it, drawer
 * items swap the fragment in the fragment container, back returns from a tab to the game list and
 * then out of the app, and intents open a game, pick a tab by action or search the team alerts.
 * The helpers read the current tab as the container fragment's class. They find drawer entries by
 * walking the NavigationView's view tree.
 */
package com.pelrorex.schedules

import android.app.SearchManager
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.internal.NavigationMenuItemView
import com.google.android.material.navigation.NavigationView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.fragments.GameListFragment
import com.pelrorex.schedules.library.ui.fragments.NewsFragment
import com.pelrorex.schedules.library.ui.fragments.StandingsFragment
import com.pelrorex.schedules.library.ui.stats.StatLeadersFragment
import com.pelrorex.schedules.library.ui.team.TeamAlertsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** MainActivity's drawer, keys and deep links (job 16). */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {

    /**
     * Null when the container holds no fragment; comparing classes lets each assertion name the
     * expected tab type.
     */
    private fun tab(main: MainActivity) = main.supportFragmentManager.findFragmentById(ViewIds.fragmentContainer)?.javaClass

    /**
     * Depth-first walk that collects every NavigationMenuItemView under the view, so an item can
     * be clicked as a user would click it rather than through the menu API.
     */
    private fun menuItems(view: View): List<NavigationMenuItemView> = when (view) {
        is NavigationMenuItemView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { menuItems(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun drawerMenuKeyAndBackMoveBetweenTheTabsAndTheList() {
        val main = AppRun.launch()
        val drawer = main.findViewById<DrawerLayout>(ViewIds.drawerLayout)
        val nav = main.findViewById<NavigationView>(ViewIds.navigationView)
        // Robolectric draws no frames: the drawer slides a step on each frame's computeScroll.
        val slide = { repeat(24) { AppRun.idle(50); drawer.computeScroll() }; AppRun.idle() }
        val menuKey = { main.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)); slide() }
        menuKey()
        assertTrue(drawer.isDrawerOpen(nav))
        // With the drawer open, back must only close the drawer and must not also finish the
        // activity.
        main.onBackPressed()
        slide()
        assertFalse(drawer.isDrawerVisible(nav) || main.isFinishing)

        menuKey()
        menuItems(nav).first { it.itemData.itemId == ViewIds.drawer_team_alerts }.performClick()
        slide()
        assertFalse(drawer.isDrawerVisible(nav))
        assertEquals(TeamAlertsFragment::class.java, tab(main))
        assertEquals("Team Alerts", main.supportActionBar?.title)

        // Back from a tab returns to the list, its week title alone in the toolbar.
        main.onBackPressed()
        AppRun.idle()
        val list = AppRun.texts(main)
        assertTrue(list.toString(), "Week 4" in list && "Team Alerts" !in list)
        assertTrue(nav.menu.getItem(0).isChecked)
        assertFalse(main.isFinishing)
        // Once the list is shown with the drawer closed, back finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun deepLinksOpenTheirTabsSearchTheTeamsAndOpenAGame() {
        // A launch carrying a gid extra starts GameActivity for that game, and the extra is then
        // removed from the main screen's own intent.
        val first = AppRun.launch(Intent().putExtra("gid", 1013))
        val game = shadowOf(AppRun.app).nextStartedActivity
        assertEquals(GameActivity::class.java.name, game.component?.className)
        assertEquals(1013, game.getIntExtra("gid", 0))
        assertFalse(first.intent.hasExtra("gid"))

        // A second main screen is driven through its controller, so that newIntent delivers each
        // action as an intent reaching an activity that is already running.
        val c = Robolectric.buildActivity(MainActivity::class.java, Intent(AppRun.app, MainActivity::class.java)).setup()
        val open = { intent: Intent -> c.newIntent(intent); AppRun.idle() }
        val actions = listOf("NEWS" to NewsFragment::class.java, "STANDINGS" to StandingsFragment::class.java,
            "STATS" to StatLeadersFragment::class.java, "GAMES" to GameListFragment::class.java)
        // Each action maps to one fragment class; the action string serves as the assertion
        // message and names the failing case.
        for ((action, type) in actions) {
            open(Intent("com.pelrorex.schedules.action.$action"))
            assertEquals(action, type, tab(c.get()))
        }

        // A search reaches the team alerts only while they are shown.
        val search = { Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "pack") }
        // While the game list is shown, the search leaves the tab as it is.
        open(search())
        assertEquals(GameListFragment::class.java, tab(c.get()))
        c.get().findViewById<NavigationView>(ViewIds.navigationView).menu.performIdentifierAction(ViewIds.drawer_team_alerts, 0)
        AppRun.idle()
        assertTrue(AppRun.texts(c.get()).any { "Bears" in it })
        // After the query "pack", the alerts keep only the team whose name contains it, and a team
        // listed before the search drops out.
        open(search())
        val teams = AppRun.texts(c.get())
        assertTrue(teams.toString(), teams.any { "Packers" in it } && teams.none { "Bears" in it })

        // A launch action opens its tab once: a later intent, the drawer and a resume keep theirs.
        val launched = Robolectric.buildActivity(MainActivity::class.java,
            Intent("com.pelrorex.schedules.action.NEWS").setClass(AppRun.app, MainActivity::class.java)).setup()
        AppRun.idle()
        assertEquals(NewsFragment::class.java, tab(launched.get()))
        // STATS arrives as a new intent while the activity runs; the pause and resume that follow
        // must not fall back to the NEWS action it was launched with.
        launched.newIntent(Intent("com.pelrorex.schedules.action.STATS")).pause().resume()
        AppRun.idle()
        assertEquals(StatLeadersFragment::class.java, tab(launched.get()))
        launched.get().findViewById<NavigationView>(ViewIds.navigationView).menu.performIdentifierAction(ViewIds.drawer_standings, 0)
        AppRun.idle()
        // A tab chosen from the drawer also survives a resume, so the launch action is not applied
        // a second time.
        launched.pause().resume()
        AppRun.idle()
        assertEquals(StandingsFragment::class.java, tab(launched.get()))
    }
}

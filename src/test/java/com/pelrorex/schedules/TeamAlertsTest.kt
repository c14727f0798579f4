/*
 * Drives the app under Robolectric: a search from the team-alerts screen yields one team, whose
 * favourite click is checked in the store, the notification channels and the icon. The team-list
 * half builds on the favourites and channels left by the first, so the steps must run in order.
 */
package com.pelrorex.schedules

import android.app.NotificationManager
import android.app.SearchManager
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.material.navigation.NavigationView
import com.pelrorex.schedules.AppRun.idle
import com.pelrorex.schedules.AppRun.texts
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.ui.activities.TeamListActivity
import com.pelrorex.schedules.library.ui.views.TeamFavoriteView
import com.pelrorex.scores.football.schedule.chicago.bears.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The tall screen lets each RecyclerView bind many rows at once; rows that don't fit get no views
 * to find or count.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class TeamAlertsTest {

    @Test
    fun searchedTeamBecomesAFavouriteWithItsOwnChannel() {
        val main = AppRun.launch()
        main.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.drawer_team_alerts, 0)
        idle()
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main,
            Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "lions"))
        idle()
        val list = main.findViewById<RecyclerView>(R.id.teamList)
        assertEquals(listOf("Detroit Lions"), texts(list))

        val channels = main.getSystemService(NotificationManager::class.java)
        list.findViewById<View>(R.id.favoriteView).performClick()
        assertTrue(TeamFavorites.isFavorite(22))
        // Favouriting team 22 adds a channel named for the team, with id "chn_" plus the team id;
        // while any favourite exists the general channel is named "Other game alerts".
        assertEquals("Lions alerts", channels.getNotificationChannel("chn_22")?.name)
        assertEquals("Other game alerts", channels.getNotificationChannel("chn_general").name)
        assertEquals(R.drawable.favorite_selected, shadowOf(list.findViewById<ImageView>(R.id.favoriteView).drawable).createdFromResId)

        // The team list: every team by name.
        val teams = AppRun.start(TeamListActivity::class.java, Intent(main, TeamListActivity::class.java))
        val rows = allViews(teams.findViewById(R.id.teamList)).filterIsInstance<TeamFavoriteView>()
        val names = rows.flatMap { texts(it) }
        assertEquals(names.sorted(), names)
        // Equal counts mean each row yields exactly one text, its team name, and every team has a
        // row.
        assertEquals(Sports.teams().size, names.size)
        // The app's own team is a favourite from the first load; un-favouring both drops their channels.
        for (team in listOf("Detroit Lions", "Chicago Bears")) {
            // Each click toggles a favourite off: the Lions from above, the Bears from the first
            // load.
            rows.first { team in texts(it) }.findViewById<View>(R.id.favoriteView).performClick()
        }
        assertEquals(emptySet<Int>(), TeamFavorites.teamIds)
        // With no favourites left only the general channel remains, renamed "Game alerts".
        assertEquals(listOf("Game alerts"), channels.notificationChannels.map { "${it.name}" })
    }
}

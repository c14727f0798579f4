/*
 * Checks the team page under Robolectric: from game 1016's detail screen a click on the home side
 * opens the Lions' page. The test checks that page's tabs, game count, stats and conference
 * standings, and that a standings row starts the page of the team it shows.
 */
package com.pelrorex.schedules

import android.content.Intent
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.pelrorex.schedules.AppRun.idle
import com.pelrorex.schedules.AppRun.texts
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.activities.TeamActivity
import com.pelrorex.schedules.library.ui.standings.StandingsRowView
import com.pelrorex.schedules.library.ui.views.GameView
import com.pelrorex.scores.football.schedule.chicago.bears.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class TeamPageTest {

    @Test
    fun teamFromAGameHeaderShowsItsGamesStatsAndStandings() {
        AppRun.launch()
        val game = AppRun.start(GameActivity::class.java, Intent(AppRun.app, GameActivity::class.java).putExtra("gid", 1016))
        game.findViewById<View>(R.id.homeLayout).performClick() // Detroit at home
        // Robolectric only records the intent the click fired, so the test starts the TeamActivity
        // from it itself.
        val lions = AppRun.start(TeamActivity::class.java, shadowOf(game).nextStartedActivity)
        idle()
        assertEquals("Detroit Lions", "${lions.supportActionBar?.title}")
        val tabs = lions.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Games", "Stats", "Standings"), (0 until tabs.tabCount).map { "${tabs.getTabAt(it)!!.text}" })
        // Lions games in the season file: 1002, 1007, 1009, 1014, 1016, 1021.
        assertEquals(6, allViews(lions.findViewById(R.id.gamesPage)).filterIsInstance<GameView>().size)
        val stats = texts(lions.findViewById(R.id.statsPage))
        // The found texts serve as the failure message.
        assertTrue(stats.toString(), stats.containsAll(listOf("Offense", "Yards per Game", "322.0")))

        // Its conference's standings; a row opens that team's page.
        tabs.getTabAt(2)!!.select()
        idle()
        val rows = allViews(lions.findViewById(R.id.standingsTable)).filterIsInstance<StandingsRowView>()
        val shown = rows.flatMap { texts(it) }
        // No Ravens row shows that other conferences' tables are left out.
        assertTrue(shown.toString(), shown.any { "Lions" in it } && shown.none { "Ravens" in it })
        rows.first { r -> texts(r).any { "Packers" in it } }.performClick()
        val next = shadowOf(lions).nextStartedActivity
        // Comparing a pair checks the started class and the teamId extra in one assertion; a
        // missing extra reads as 0.
        assertEquals(TeamActivity::class.java.name to 23, next.component?.className to next.getIntExtra("teamId", 0))
    }
}

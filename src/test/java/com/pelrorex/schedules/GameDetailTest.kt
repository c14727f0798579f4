/*
 * Checks the game screen, opened from a list row or by a gid extra. For a live game it checks the
 * header, line score, field view, scoring plays and tabs. For upcoming and finished games it
 * checks which toolbar actions appear and what they start. open starts GameActivity with that
 * extra and idles, and tabs reads the tab titles. allViews and gameRow are internal, so the other
 * tests here can use them to find the GameView row for a game id by reading its private gameId
 * field.
 */
package com.pelrorex.schedules

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TableRow
import com.google.android.material.tabs.TabLayout
import com.pelrorex.schedules.AppRun.idle
import com.pelrorex.schedules.AppRun.texts
import com.pelrorex.schedules.AppRun.waitFor
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.activities.NotificationActivity
import com.pelrorex.schedules.library.ui.views.GameView
import com.pelrorex.schedules.library.ui.views.LinescoreTable
import com.pelrorex.scores.football.schedule.chicago.bears.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class GameDetailTest {

    @Test
    fun tappingALiveGameRowShowsItsDetail() {
        val main = AppRun.launch()
        gameRow(main, 1013).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(GameActivity::class.java.name, intent.component?.className)
        val game = AppRun.start(GameActivity::class.java, intent)
        // The full game (line score, plays) comes from /req/game.
        waitFor { game.findViewById<View>(R.id.linescoreTable).takeIf { it.isShown } }
        val header = texts(game.findViewById<View>(R.id.gameHeaderView))
        assertTrue(header.toString(), header.containsAll(listOf("17", "10")))
        val rows = listOf(R.id.headerRow, R.id.awayRow, R.id.homeRow).map { texts(game.findViewById<TableRow>(it)) }
        // Quarters are columns with T as the total: GB 7 + 3 + 0 = 10 and CHI 0 + 10 + 7 = 17, the
        // two numbers checked in the header.
        assertEquals(listOf(listOf("1", "2", "3", "T"), listOf("GB", "7", "3", "0", "10"), listOf("CHI", "0", "10", "7", "17")), rows)
        // A line score with fewer columns leaves none of the earlier cells.
        game.findViewById<LinescoreTable>(R.id.linescoreTable).populate(game.game.boxscore!!.linescore!!.take(3))
        assertEquals(listOf(listOf("1", "2"), listOf("GB", "7", "3"), listOf("CHI", "0", "10")),
            listOf(R.id.headerRow, R.id.awayRow, R.id.homeRow).map { texts(game.findViewById<TableRow>(it)) })
        assertTrue(game.findViewById<View>(R.id.gameFieldView).isShown)
        assertTrue(texts(game).toString(), texts(game.findViewById<View>(R.id.scoringPlaysLayout)).any { "T. Pike 24 yd pass" in it })
        assertEquals(listOf("Summary", "Plays"), tabs(game))
        assertTrue(texts(game.findViewById<View>(R.id.playsPage)).any { "R. Ebbe 9 yd run" in it })
    }

    @Test
    fun toolbarActionsFollowTheGame() {
        AppRun.launch()
        // Upcoming with a tickets link: alarm, tickets, and the preview's match-up tab.
        val upcoming = open(1020)
        waitFor { tabs(upcoming).takeIf { "Matchup" in it } }
        assertTrue(texts(upcoming.findViewById<View>(R.id.matchupPage)).contains("Points per game"))
        upcoming.findViewById<View>(R.id.toolbarTicketIcon).performClick()
        val tickets = shadowOf(upcoming).nextStartedActivity
        // The tickets icon starts ACTION_VIEW on the game's tickets link.
        assertEquals(Intent.ACTION_VIEW to Uri.parse("https://tickets.example/g1020"), tickets.action to tickets.data)
        upcoming.findViewById<View>(R.id.toolbarAlarmIcon).performClick()
        assertEquals(NotificationActivity::class.java.name, shadowOf(upcoming).nextStartedActivity.component?.className)

        // Finished: no alarm or tickets; the share icon sends a PNG of the game through the FileProvider.
        val done = open(1006)
        assertFalse(done.findViewById<View>(R.id.toolbarAlarmIcon).isShown)
        assertFalse(done.findViewById<View>(R.id.toolbarTicketIcon).isShown)
        done.findViewById<View>(R.id.toolbarShareIcon).performClick()
        val share = shadowOf(done).nextStartedActivity
        assertEquals(Intent.ACTION_SEND to "image/png", share.action to share.type)
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("${done.packageName}.file.provider", uri.authority)
        // A file that does not exist has length 0, so this fails unless the shared PNG was really
        // written to externalCacheDir under the URI's last segment.
        assertTrue(File(done.externalCacheDir, uri.lastPathSegment!!).length() > 0)
    }

    /**
     * The 1500 ms idle after start gives the game's data time to load before the caller reads
     * views or taps icons.
     */
    private fun open(id: Int) = AppRun.start(GameActivity::class.java,
        Intent(AppRun.app, GameActivity::class.java).putExtra("gid", id)).also { idle(1500) }

    private fun tabs(game: Activity) = game.findViewById<TabLayout>(R.id.tabLayout)
        .let { t -> (0 until t.tabCount).map { "${t.getTabAt(it)!!.text}" } }
}

/** The visible view tree under [view]. */
internal fun allViews(view: View): List<View> =
    listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())

/** The list row (GameView) that shows game [id]. */
internal fun gameRow(activity: Activity, id: Int): GameView {
    // The field is looked up once, outside the search, and made accessible because gameId is
    // private to GameView.
    val gameId = GameView::class.java.getDeclaredField("gameId").apply { isAccessible = true }
    // first throws NoSuchElementException when no row in the window shows that id, for instance
    // when the game belongs to another week.
    return allViews(activity.window.decorView).filterIsInstance<GameView>().first { gameId.getInt(it) == id }
}

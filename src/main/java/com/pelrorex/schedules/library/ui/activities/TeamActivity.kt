/*
 * Shows one team from the id in the intent. The games tab is filled from GameStore, the standings
 * tab from Sports.standings, and a TeamStatsFragment goes into the stats page. The activity
 * registers as an AppNotification listener, so onGamesUpdated and onStandingsUpdated redraw when
 * that data changes, and it unregisters in onDestroy. League stats are requested only if Sports
 * holds none yet, inside apiScope, which follows this activity's lifecycle.
 */
package com.pelrorex.schedules.library.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.extensions.setDoubleClickListener
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.network.ApiLifecycleScope
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.GameStore
import com.pelrorex.schedules.library.ui.standings.StandingsTable
import com.pelrorex.schedules.library.ui.team.TeamStatsFragment
import com.pelrorex.schedules.library.ui.views.GameView
import com.pelrorex.schedules.library.ui.views.SportsTabLayout
import com.pelrorex.schedules.library.ui.views.SportsToolbar
import com.pelrorex.schedules.library.ui.views.SportsViewPager
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.scores.football.schedule.chicago.bears.R
import kotlinx.coroutines.launch

/**
 * One team's page: its games, its stats and its conference standings, in tabs.
 */
class TeamActivity : SportsActivity(), AppNotification.GamesListener, AppNotification.StandingsListener {

    /**
     * Set in onCreate only when it does not return early, so every use below depends on onCreate
     * reaching that line.
     */
    private lateinit var team: Team
    /**
     * Replaced as a whole from GameStore on each games update; the adapter reads it directly.
     */
    private var games = listOf<Game>()
    /**
     * Its coroutines follow the activity lifecycle once it is added as an observer in onCreate.
     */
    private val apiScope = ApiLifecycleScope()

    /**
     * Looked up on every access rather than kept in a field.
     */
    private val gamesList: RecyclerView get() = findViewById(R.id.gamesPage)

    override fun getLayoutResId(): Int = R.layout.activity_team

    override fun getCoordinatorLayout(): CoordinatorLayout = findViewById(ViewIds.coordinatorLayout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When restored is true, nothing below runs: no team, views, listener registration or
        // fetch.
        if (restored) return
        // A missing extra reads as 0, and an unknown id closes the screen.
        team = Sports.teams()[intent.getIntExtra(TEAM_ID, 0)] ?: return finish()

        setSupportActionBar(findViewById<SportsToolbar>(ViewIds.sportsToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = team.fullName

        gamesList.layoutManager = LinearLayoutManager(this)
        gamesList.adapter = GameAdapter()
        // Games load before the scroll below, so indexOfFirst searches real data.
        onGamesUpdated()
        // Scrolls to the first game that is neither complete nor cancelled; when all are done,
        // indexOfFirst gives -1, which becomes 0, the top.
        gamesList.scrollToPosition(games.indexOfFirst { !it.isCompleteOrCancelled }.coerceAtLeast(0))
        onStandingsUpdated()
        supportFragmentManager.beginTransaction().replace(R.id.statsPage, TeamStatsFragment.newInstance(team)).commit()

        val pager = findViewById<SportsViewPager>(R.id.viewPager)
        pager.adapter = PageAdapter().apply {
            // The list order sets the tab order, and each page is found by its view id.
            setPages(pager, listOf(R.id.gamesPage to R.string.team_tab_games, R.id.statsPage to R.string.team_tab_stats,
                R.id.standingsPage to R.string.team_tab_standings))
        }
        findViewById<SportsTabLayout>(R.id.tabLayout).setupWithViewPager(pager)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Logs the selected tab's title for this team.
                pager.adapter?.getPageTitle(position)?.let { AnalyticsTracker.logTeamViewTab(team, it) }
            }
        })

        AnalyticsTracker.logTeamView(team)
        // Registered after the views exist, so update callbacks always have a list and table to
        // redraw.
        AppNotification.addListener(this)
        // The scope observes the lifecycle before fetchStats launches into it.
        lifecycle.addObserver(apiScope)
        fetchStats()
    }

    private fun fetchStats() {
        // No request when stats are already loaded or the connection check fails.
        if (Sports.statsData() != null || !NetworkErrorReporter.checkConnectionOrNotify()) return
        apiScope.launch {
            try {
                // Saving fires statsUpdated, which redraws the Stats tab.
                ApiClient.getStats().body()?.let { Sports.saveStatsData(it) }
            } catch (c: Throwable) {
                // Any failure, including a network error, is logged here and goes no further; the
                // stats tab keeps what it had.
                NetworkErrorReporter.logError(TAG, "stats", c)
            }
        }
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so no update reaches a destroyed activity.
        AppNotification.removeListener(this)
        super.onDestroy()
    }

    override fun onGamesUpdated() {
        // Reloads this team's games and redraws the whole list.
        games = GameStore.gamesForTeam(team)
        gamesList.adapter?.notifyDataSetChanged()
    }

    override fun onStandingsUpdated() {
        // The standings that hold the team; loadStandings keeps its conference.
        Sports.standings()?.firstOrNull { s -> s.rows?.any { it.teamId == team.id } == true }?.let {
            // When standings are null or none of them list the team, the table keeps whatever it
            // showed before.
            findViewById<StandingsTable>(R.id.standingsTable).loadStandings(it, team)
        }
    }

    private inner class GameAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = games.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.view_game, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val game = games[position]
            (holder.itemView as GameView).apply {
                setGame(game, team)
                // Only a double click opens the game; a single tap does nothing here.
                setDoubleClickListener(View.OnClickListener { GameActivity.start(game.id, it.context) })
            }
        }
    }

    companion object {
        private const val TAG = "TeamActivity"
        private const val TEAM_ID = "teamId"

        fun start(teamId: Int, context: Context) {
            context.startActivity(Intent(context, TeamActivity::class.java).putExtra(TEAM_ID, teamId))
        }
    }
}

/*
 * Shows one game's detail screen in a pager of summary, plays and matchup pages. onCreate binds
 * the stored game straight away, then fetchGame asks ApiClient for the full game, saves it and
 * broadcasts it through AppNotification.gameUpdated. onGameUpdated receives that broadcast and any
 * later one for the same id, merges in the boxscore, preview and plays it lacks, and calls
 * bindGame again. bindGame rebuilds every view from the current game and chooses which pages the
 * PageAdapter shows. The PlayAdapter reads playItems, which bindGame refills before notifying it.
 */
package com.pelrorex.schedules.library.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Play
import com.pelrorex.schedules.library.model.football.Drive
import com.pelrorex.schedules.library.model.football.FootballPlay
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.network.ApiLifecycleScope
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.GameStore
import com.pelrorex.schedules.library.ui.game.DriveHeaderView
import com.pelrorex.schedules.library.ui.game.DrivePlayView
import com.pelrorex.schedules.library.ui.game.FootballScoringPlayView
import com.pelrorex.schedules.library.ui.game.HockeyPlayView
import com.pelrorex.schedules.library.ui.stats.comparison.ComparisonTable
import com.pelrorex.schedules.library.ui.views.FootballFieldView
import com.pelrorex.schedules.library.ui.views.GameBaseballAtBatView
import com.pelrorex.schedules.library.ui.views.GameBaseballNotablePitchersView
import com.pelrorex.schedules.library.ui.views.GameHeaderView
import com.pelrorex.schedules.library.ui.views.LinescoreTable
import com.pelrorex.schedules.library.ui.views.SportsTabLayout
import com.pelrorex.schedules.library.ui.views.SportsToolbar
import com.pelrorex.schedules.library.ui.views.SportsViewPager
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.chicago.bears.R
import kotlinx.coroutines.launch

/**
 * One game's detail: header, then summary (field, line score, baseball at-bat and decisions,
 * scoring plays), plays and team comparison tabs as the game carries them. Shows the stored game
 * at once, then the full game from the server; later changes come through AppNotification.
 */
class GameActivity : SportsActivity(), AppNotification.GameListener {

    /**
     * Set from outside only through onCreate and onGameUpdated; bindGame and both adapters read
     * it.
     */
    lateinit var game: Game
        private set

    /**
     * Added as a lifecycle observer in onCreate before the fetch is launched.
     */
    private val apiScope = ApiLifecycleScope()
    /**
     * Holds Drive, FootballPlay and Play objects mixed together; PlayAdapter picks a layout by
     * each item's class.
     */
    private var playItems = listOf<Any>()
    /**
     * One instance for the activity's life; PageAdapter's note explains why it is never replaced.
     */
    private val pageAdapter = PageAdapter()

    /**
     * Looked up on each access rather than cached in a field.
     */
    private val toolbar: SportsToolbar get() = findViewById(ViewIds.sportsToolbar)
    private val pager: SportsViewPager get() = findViewById(R.id.viewPager)

    override fun getLayoutResId(): Int = R.layout.activity_game

    override fun getCoordinatorLayout(): CoordinatorLayout = findViewById(ViewIds.coordinatorLayout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives id 0.
        val id = intent.getIntExtra(GID, 0)
        // When the game is not stored yet, a bare Game with just the id lets bindGame run until
        // the fetch arrives.
        game = GameStore.getGameById(id) ?: Game(id = id)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Set up before bindGame, which calls notifyDataSetChanged on this adapter.
        findViewById<RecyclerView>(R.id.playsPage).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = PlayAdapter()
        }
        pager.adapter = pageAdapter
        findViewById<SportsTabLayout>(R.id.tabLayout).setupWithViewPager(pager)
        // Logs the title of each tab the user switches to.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                pager.adapter?.getPageTitle(position)?.let { AnalyticsTracker.logGameViewTab(game, it) }
            }
        })

        // Binds first so stored data shows before the network answers.
        bindGame()
        AnalyticsTracker.logGameView(game)
        // Registered before the fetch, so the gameUpdated it sends reaches this screen.
        AppNotification.addListener(this)
        lifecycle.addObserver(apiScope)
        fetchGame()
    }

    /**
     * Unregisters so AppNotification no longer calls a destroyed activity.
     */
    override fun onDestroy() {
        AppNotification.removeListener(this)
        super.onDestroy()
    }

    private fun fetchGame() {
        // With no connection nothing is fetched and the sync animation never starts.
        if (!NetworkErrorReporter.checkConnectionOrNotify()) return
        toolbar.showSyncAnimation()
        apiScope.launch {
            try {
                // Stored like a push update, so the list and this screen follow through
                // gameUpdated.
                ApiClient.getGame(game.id).body()?.let {
                    // Saved first, so listeners reading GameStore see the new game.
                    GameStore.saveGame(it)
                    AppNotification.gameUpdated(it)
                }
            } catch (c: Throwable) {
                // Any failure is logged with the game id and the screen keeps what it shows.
                NetworkErrorReporter.logError(TAG, "game ${game.id}", c)
            }
            // Runs after success or failure alike, on the UI thread because the coroutine may not
            // be on it.
            Util.runOnUI(this@GameActivity, Runnable { toolbar.stopSyncAnimation() })
        }
    }

    /**
     * Called for every game update; see AppNotification.GameListener.
     */
    override fun onGameUpdated(game: Game) {
        // Updates for other games are ignored.
        if (game.id != this.game.id) return
        // Boxscore, preview and plays are vars, so an update without them keeps the loaded ones.
        game.boxscore = game.boxscore ?: this.game.boxscore
        game.preview = game.preview ?: this.game.preview
        game.plays = game.plays ?: this.game.plays
        // The merged game replaces the current one before the views are rebound.
        this.game = game
        bindGame()
    }

    /**
     * Safe to call repeatedly: every view is set from game again and the scoring list is cleared
     * first.
     */
    private fun bindGame() {
        toolbar.setGame(game)
        findViewById<GameHeaderView>(R.id.gameHeaderView).bindGame(game)

        findViewById<FootballFieldView>(R.id.gameFieldView).apply {
            // The field shows only while the game is live and is bound only then.
            showIf(game.isLive)
            if (game.isLive) bindGame(game)
        }
        val linescore = game.boxscore?.linescore
        findViewById<LinescoreTable>(R.id.linescoreTable).apply {
            // Hidden when there is no line score or it is empty.
            showIf(!linescore.isNullOrEmpty())
            linescore?.let { populate(it) }
        }
        val plays = game.plays
        val atBat = plays?.baseballPlaysStatus
        findViewById<GameBaseballAtBatView>(R.id.atBatView).apply {
            // The at-bat view is hidden once the game is complete, even when an at-bat is present.
            showIf(atBat != null && !game.isComplete)
            atBat?.let { bindAtBat(it) }
        }
        val boxscore = game.boxscore
        findViewById<GameBaseballNotablePitchersView>(R.id.pitchersView).apply {
            // Decisions show only when there is a winning pitcher; loser and save may be null.
            showIf(boxscore?.winningPitcher != null)
            boxscore?.winningPitcher?.let { setDecisions(it, boxscore.losingPitcher, boxscore.savingPitcher) }
        }

        val scoring = findViewById<LinearLayout>(R.id.scoringPlaysLayout)
        // Cleared first so each rebind does not add a second set of rows.
        scoring.removeAllViews()
        plays?.footballScores?.forEach {
            (inflateRow(R.layout.view_football_scoring_play, scoring) as FootballScoringPlayView).apply {
                // The football scoring row needs the game before bindPlay.
                game = this@GameActivity.game
                bindPlay(it)
                scoring.addView(this)
            }
        }
        plays?.scores?.forEach {
            (inflateRow(R.layout.view_hockey_play, scoring) as HockeyPlayView).apply {
                bindPlay(it)
                scoring.addView(this)
            }
        }

        // Football drives, each followed by its plays; otherwise the play-by-play list.
        playItems = plays?.drives?.flatMap { listOf(it) + (it.plays ?: emptyList()) } ?: plays?.plays ?: emptyList()
        // A non-null empty drives list still wins over the plain plays list, giving no items.
        findViewById<RecyclerView>(R.id.playsPage).adapter?.notifyDataSetChanged()

        // The team comparison: the box score's team stats once there are any, else the preview's.
        val matchup = game.boxscore?.teamStats ?: game.preview?.matchup ?: emptyList()
        // An empty list still goes to the table when neither source has rows.
        findViewById<ComparisonTable>(R.id.comparisonTable).setRows(matchup)

        // Summary is always present; plays and matchup pages are added only when they have
        // content.
        pageAdapter.setPages(pager, listOfNotNull(
            R.id.summaryPage to R.string.game_tab_summary,
            (R.id.playsPage to R.string.game_tab_plays).takeIf { playItems.isNotEmpty() },
            (R.id.matchupPage to R.string.game_tab_matchup).takeIf { matchup.isNotEmpty() }))
        // Tabs are hidden when summary is the only page.
        findViewById<SportsTabLayout>(R.id.tabLayout).showIf(pageAdapter.count > 1)
    }

    /**
     * Not attached here; callers add the view themselves or leave it to the RecyclerView.
     */
    private fun inflateRow(layout: Int, parent: ViewGroup): View =
        LayoutInflater.from(this).inflate(layout, parent, false)

    /**
     * Lists the items in playItems, one row each.
     */
    private inner class PlayAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = playItems.size

        // The layout id doubles as the view type, so onCreateViewHolder can inflate it directly.
        override fun getItemViewType(position: Int) = when (playItems[position]) {
            is Drive -> R.layout.view_drive_header
            is FootballPlay -> R.layout.view_drive_play
            else -> R.layout.view_hockey_play
        }

        // A bare holder; binding is done by checking the class of its item view.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(inflateRow(viewType, parent)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Chosen by the inflated view's class, which has to match the item type at that
            // position.
            when (val view = holder.itemView) {
                is DriveHeaderView -> view.bindDrive(playItems[position] as Drive, game, true)
                is DrivePlayView -> view.bindPlay(playItems[position] as FootballPlay)
                is HockeyPlayView -> view.bindPlay(playItems[position] as Play)
            }
        }
    }

    /**
     * The only extra is the game id under GID.
     */
    companion object {
        private const val TAG = "GameActivity"
        private const val GID = "gid"

        /**
         * Opens the screen for gameId; the game itself is read from GameStore in onCreate.
         */
        fun start(gameId: Int, context: Context) {
            context.startActivity(Intent(context, GameActivity::class.java).putExtra(GID, gameId))
        }
    }
}

/**
 * Pages are the pager's own children from the layout (id to title); children not listed stay
 * hidden. The adapter is kept and only notified, because a new adapter removes those children.
 */
internal class PageAdapter : PagerAdapter() {
    /**
     * Views found by id among the pager's children, in tab order.
     */
    private var pages = listOf<View>()
    private var titles = listOf<CharSequence>()

    /**
     * Shows only the listed children, in the given order, with the given string resources as
     * titles.
     */
    fun setPages(pager: ViewPager, idsToTitles: List<Pair<Int, Int>>) {
        val ids = idsToTitles.map { it.first }
        // Same page ids in the same order means nothing changes, so rebinding a game does not
        // reset the pager.
        if (ids == pages.map { it.id }) return
        // Every child not in the list is set to GONE.
        for (i in 0 until pager.childCount) pager.getChildAt(i).apply { showIf(id in ids) }
        pages = ids.map { pager.findViewById<View>(it) }
        titles = idsToTitles.map { pager.context.getString(it.second) }
        notifyDataSetChanged()
        // Keeps every page alive, so destroyItem can do nothing.
        pager.offscreenPageLimit = pages.size
    }

    override fun getCount() = pages.size

    override fun getPageTitle(position: Int) = titles[position]

    /**
     * Each page view is its own key object.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    /**
     * Returns the existing child without adding it, since it is already in the pager.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any = pages[position]

    /**
     * Pages no longer listed report POSITION_NONE, so the pager drops them on notify.
     */
    override fun getItemPosition(obj: Any) = pages.indexOf(obj).takeIf { it >= 0 } ?: POSITION_NONE

    /**
     * Nothing to remove: pages stay as children of the pager.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {}
}

/**
 * Hidden views use GONE, so they take no space in the layout.
 */
internal fun View.showIf(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

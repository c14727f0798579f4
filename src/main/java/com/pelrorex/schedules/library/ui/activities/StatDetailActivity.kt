/*
 * Shows one statistics category in a single table, drawing on player or team stats depending on
 * Sports.isPlayerStats. Callers open it with start, which packs the category name and column index
 * into the intent. onCreate reads them back, titles the toolbar with the category and fills the
 * table once. It also registers for AppNotification stats updates so the table refreshes when data
 * changes, until onDestroy unregisters it.
 */
package com.pelrorex.schedules.library.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.global.BannerAdView
import com.pelrorex.schedules.library.ui.stats.SingleStatTable
import com.pelrorex.schedules.library.ui.views.SportsToolbar
import com.pelrorex.scores.football.schedule.chicago.bears.R

class StatDetailActivity : SportsActivity(), AppNotification.StatsListener {

    override fun getLayoutResId(): Int {
        return R.layout.activity_stat_detail
    }

    private fun getToolbar(): SportsToolbar {
        return findViewById(ViewIds.sportsToolbar)
    }

    override fun getCoordinatorLayout(): CoordinatorLayout {
        return findViewById(ViewIds.coordinatorLayout)
    }

    /**
     * Both are read from the intent in onCreate. A missing category extra leaves the category
     * empty, and a missing index extra defaults it to 0.
     */
    private var category = ""
    private var categoryIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(getToolbar())
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The banner ad view follows this activity's lifecycle as an observer.
        lifecycle.addObserver(findViewById<BannerAdView>(ViewIds.bannerAdView))

        categoryIndex = intent.getIntExtra(INDEX, 0)
        category = when {
            intent.hasExtra(CATEGORY) -> intent.getStringExtra(CATEGORY)!!
            else -> ""
        }

        supportActionBar?.title = category
        onStatsUpdated()

        AppNotification.addListener(this)
    }

    override fun onDestroy() {
        AppNotification.removeListener(this)
        super.onDestroy()
    }

    /**
     * Rebuilds the rows from the current stats data for the stored category and index. When stats
     * data is absent, rows is null and the table keeps what it already shows; otherwise the table
     * receives a mutable copy of the rows.
     */
    override fun onStatsUpdated() {
        val rows = when (Sports.isPlayerStats()) {
            true -> Sports.statsData()?.playerStatsForCategory(category, categoryIndex)
            false -> Sports.statsData()?.teamStatsForCategory(category, categoryIndex)
        }

        rows?.toMutableList()?.apply {
            findViewById<SingleStatTable>(ViewIds.statsList)?.setRowsAndColumn(this, categoryIndex)
        }
    }

    companion object {

        /**
         * Extra keys shared by createIntent and onCreate, so changing one side alone breaks the
         * hand-off.
         */
        private const val INDEX = "index"
        private const val CATEGORY = "cat"

        fun start(category: String, index: Int, context: Context) {
            context.startActivity(createIntent(category, index, context))
        }

        private fun createIntent(category: String, index: Int, context: Context): Intent {
            return Intent(context, StatDetailActivity::class.java)
                .putExtra(INDEX, index)
                .putExtra(CATEGORY, category)
        }
    }

}

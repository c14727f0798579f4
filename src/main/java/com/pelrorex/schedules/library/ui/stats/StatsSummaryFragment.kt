/*
 * Shows the leaders for one stat type in a SingleStatTable, taking the rows and the title from a
 * delegate each time the table is refreshed. While its view exists, the fragment is registered
 * with AppNotification, so every child-stats update re-reads the delegate and redraws. Create it
 * through newInstance so that statType and delegate are set before the view is created.
 */
package com.pelrorex.schedules.library.ui.stats

import android.os.Bundle
import android.view.View
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.stats.TopStat
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.fragments.BaseFragment
import com.pelrorex.scores.football.schedule.chicago.bears.R

class StatsSummaryFragment : BaseFragment(), AppNotification.ChildStatsListener {
    interface StatsDelegate {
        fun getTopStats(statType: Int): List<TopStat>

        fun getStatTitle(statType: Int): String
    }

    private var statType = 0

    /**
     * Set only by newInstance; refreshTable reads it, so it must be assigned before the view is
     * created.
     */
    private lateinit var delegate: StatsDelegate

    override val layoutResId: Int = R.layout.fragment_stats_summary

    /**
     * Returns quietly when there is no view or no table with that id, and the delegate is asked
     * only after the table is found.
     */
    fun refreshTable() {
        val table = view?.findViewById<SingleStatTable>(ViewIds.statsList)
        table?.run {
            val topStats = delegate.getTopStats(statType)
            val statTitle = delegate.getStatTitle(statType)
            setTopStats(topStats, statTitle)
        }
    }

    override fun onDestroyView() {
        // Removing the listener before super keeps updates from arriving once the view is gone.
        AppNotification.removeListener(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppNotification.addListener(this)

        // First fill; later fills come from onChildStatsUpdated.
        refreshTable()
    }

    override fun onChildStatsUpdated(singleRequest: Boolean) {
        refreshTable()

        // Only single-request updates scroll the table back to the top after the refresh.
        if (singleRequest) {
            view?.let {
                val statsList = it.findViewById<SingleStatTable>(ViewIds.statsList)
                statsList?.scrollToPosition(0)
            }
        }
    }

    companion object {
        fun newInstance(statType: Int, delegate: StatsDelegate): StatsSummaryFragment {
            val fragment = StatsSummaryFragment()
            fragment.statType = statType
            fragment.delegate = delegate
            return fragment
        }
    }
}

/*
 * Shows the stored standings as one tab per table, with a StandingsTable for the selected one,
 * then asks the server for fresh standings. onViewCreated first draws what Sports already holds,
 * then registers for standings updates and launches the request. Saving the response leads to
 * onStandingsUpdated, which rebuilds the tabs and redraws. The tab listener, onStandingsUpdated
 * and showTable all share the index in selected.
 */
package com.pelrorex.schedules.library.ui.fragments

import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.network.ApiLifecycleScope
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.standings.StandingsTable
import com.pelrorex.schedules.library.ui.views.SportsTabLayout
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.scores.football.schedule.chicago.bears.R
import kotlinx.coroutines.launch

/**
 * The standings Sports keeps, one tab per table (division, conference, ...), refreshed from the
 * server each time the view is created; a team row opens the team page.
 */
class StandingsFragment : BaseFragment(), AppNotification.StandingsListener {

    override val layoutResId: Int = R.layout.fragment_standings

    private val apiScope = ApiLifecycleScope()
    /**
     * Index into Sports.standings(); it is kept across rebuilds and reset to 0 when it falls out
     * of range.
     */
    private var selected = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycle.addObserver(apiScope)
        view.findViewById<SportsTabLayout>(ViewIds.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                selected = tab.position
                showTable()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Draws the stored standings before any request, so the screen is filled without a
        // connection too; with nothing stored, only the empty view shows.
        onStandingsUpdated()
        AppNotification.addListener(this)

        // Without a connection the fetch is skipped and the stored standings stay on screen.
        if (!NetworkErrorReporter.checkConnectionOrNotify()) return
        apiScope.launch {
            try {
                // Saving fires standingsUpdated, which redraws on the main thread.
                ApiClient.getStandings().body()?.standings?.let { Sports.saveStandings(it) }
            } catch (c: Throwable) {
                NetworkErrorReporter.logError(TAG, "standings", c)
            }
        }
    }

    override fun onDestroyView() {
        AppNotification.removeListener(this)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        mainActivity()?.setTitleFromResource(R.string.drawer_standings)
    }

    override fun onStandingsUpdated() {
        val tabs = view?.findViewById<SportsTabLayout>(ViewIds.tabLayout) ?: return
        val names = Sports.standings().orEmpty().map { it.name.orEmpty() }
        val keep = selected
        // A refresh keeps the user's table: with selected 2 and three tables, the third tab is
        // selected again; with only two tables it falls back to the first.
        tabs.removeAllTabs()
        names.forEach { tabs.addTab(tabs.newTab().setText(it), false) }
        tabs.visibility = if (names.size > 1) View.VISIBLE else View.GONE
        selected = if (keep < names.size) keep else 0
        // getTabAt returns null when there are no tables, so showTable is also called directly to
        // update the empty view.
        tabs.getTabAt(selected)?.select()
        showTable()
    }

    private fun showTable() {
        val standings = Sports.standings()?.getOrNull(selected)
        standings?.let { view?.findViewById<StandingsTable>(ViewIds.standingsTable)?.loadStandings(it, null) }
        // The empty view shows when there is no table at selected or the table has no rows; with
        // no table, loadStandings is not called and the table view keeps its content.
        view?.findViewById<View>(ViewIds.emptyView)?.visibility = if (standings?.rows.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        private const val TAG = "StandingsFragment"
    }
}

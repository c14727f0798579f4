/*
 * Lists the non-temporary teams sorted by full name, filtered by a query from the search field or
 * from search(). Each path that changes the query or the team data ends in onTeamsUpdated, which
 * rebuilds teams and notifies the adapter.
 */
package com.pelrorex.schedules.library.ui.team

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.activities.TeamListActivity
import com.pelrorex.schedules.library.ui.fragments.BaseFragment
import com.pelrorex.scores.football.schedule.chicago.bears.R

/**
 * The teams with their favourite and alarm toggles, narrowed by the search field or by a search
 * intent (search). TeamFavorites updates the notification channels and tells the game list.
 */
class TeamAlertsFragment : BaseFragment(), AppNotification.TeamsListener, SearchView.OnQueryTextListener {

    override val layoutResId: Int = R.layout.fragment_team_alerts

    private var query = ""
    private var teams: List<Team> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(ViewIds.teamList).apply {
            layoutManager = LinearLayoutManager(context)
            // The adapter reads teams through this lambda, so replacing the field and notifying
            // the adapter is enough to refresh it.
            adapter = TeamListActivity.TeamAdapter { teams }
        }
        view.findViewById<SearchView>(ViewIds.searchView).setOnQueryTextListener(this)
        onTeamsUpdated()
        AppNotification.addListener(this)
    }

    override fun onDestroyView() {
        AppNotification.removeListener(this)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        mainActivity()?.setTitleFromResource(R.string.drawer_team_alerts)
    }

    /**
     * The query is stored first, so the filter applies even when the view does not exist yet.
     */
    fun search(query: String) {
        this.query = query
        view?.findViewById<SearchView>(ViewIds.searchView)?.setQuery(query, false)
        onTeamsUpdated()
    }

    override fun onQueryTextChange(newText: String): Boolean {
        query = newText
        onTeamsUpdated()
        return true
    }

    /**
     * Submitting filters the same way as typing and reports the event as handled.
     */
    override fun onQueryTextSubmit(query: String) = onQueryTextChange(query)

    override fun onTeamsUpdated() {
        // Matching ignores case, and an empty query keeps every team because every string contains
        // the empty string; "bea", for example, matches "Chicago Bears".
        teams = Sports.teams().values.filter { !it.isTemporary && it.fullName.contains(query, true) }.sortedBy { it.fullName }
        view?.findViewById<RecyclerView>(ViewIds.teamList)?.adapter?.notifyDataSetChanged()
    }
}

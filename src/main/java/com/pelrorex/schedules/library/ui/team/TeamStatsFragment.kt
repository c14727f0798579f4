/*
 * Shows one team's stats in a table and refreshes it when stats notifications arrive. newInstance
 * sets the team. onViewCreated marks the view ready, fills the table once and registers for
 * notifications, and onDestroyView unregisters before the view goes away. Each refresh looks up
 * the team's stats by id in the shared stats data, or shows the empty view when there are none.
 */
package com.pelrorex.schedules.library.ui.team

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.fragments.BaseFragment
import com.pelrorex.schedules.library.ui.stats.SingleStatTable
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.scores.football.schedule.chicago.bears.R

class TeamStatsFragment : BaseFragment(), AppNotification.StatsListener {

	private val emptyView : TextView?
		get() = view?.findViewById(ViewIds.emptyView)

	private val statsTable : SingleStatTable?
		get() = view?.findViewById(ViewIds.statsTable)

	private val layoutId : Int = R.layout.fragment_team_stats

	override val layoutResId: Int get() {
		return layoutId
	}

	/**
	 * Must be set before the view is created, as newInstance does, because updateStats reads
	 * team.id.
	 */
	lateinit var team : Team

	override fun onStatsUpdated() {
		Log.e("TeamStatsFragment", "save onStatsUpdated")
		updateStats()
	}

	private var viewCreated = false

	fun updateStats() {
		// Calls made before onViewCreated do nothing, since there is no view to fill yet.
		if (!viewCreated) { return }
		val stats = Sports.statsData()?.teamStatsForTeam(team.id)

		if (stats != null) {
			statsTable?.setRows(stats)
			emptyView?.visibility = View.GONE
		} else {
			emptyView?.visibility = View.VISIBLE
			if (!NetworkErrorReporter.isConnected()) {
				// The text is replaced only when offline; otherwise the empty view keeps the text
				// it already has.
				emptyView!!.text = getString(R.string.game_empty_stats_leaders) + "\n\nPlease check your internet connection"
			}
		}
	}

	override fun onDestroyView() {
		AppNotification.removeListener(this)
		super.onDestroyView()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		viewCreated = true

		updateStats()

		AppNotification.addListener(this)
	}

	companion object {
		fun newInstance(team: Team): TeamStatsFragment {
			val fragment = TeamStatsFragment()
			fragment.team = team
			return fragment
		}

	}
}

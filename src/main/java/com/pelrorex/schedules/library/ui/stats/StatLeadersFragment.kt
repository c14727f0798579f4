package com.pelrorex.schedules.library.ui.stats

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.stats.TopStat
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.network.ApiLifecycleScope
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.ToggleView
import com.pelrorex.schedules.library.ui.fragments.BaseFragment
import com.pelrorex.schedules.library.ui.views.SportsTabLayout
import com.pelrorex.schedules.library.ui.views.SportsViewPager
import com.pelrorex.schedules.library.ui.views.ToggleLayout
import com.pelrorex.schedules.library.ui.views.ToggleListener
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.scores.football.schedule.chicago.bears.R
import kotlinx.coroutines.launch

/**
 * Stat leaders: one StatsSummaryFragment page per category of the player or team stats, as the
 * toggle (Sports.isPlayerStats) picks; the stats are fetched each time the view is created.
 */
class StatLeadersFragment : BaseFragment(), StatsSummaryFragment.StatsDelegate, AppNotification.StatsListener, ToggleListener {

    override val layoutResId: Int = R.layout.fragment_stat_leaders

    private val apiScope = ApiLifecycleScope()

    /**
     * Recomputed on every read, so it follows the player/team toggle and freshly saved stats.
     */
    private val categories
        get() = Sports.statsData()?.categories(Sports.isPlayerStats()).orEmpty()

    /**
     * statType is the page index into the current categories.
     */
    override fun getTopStats(statType: Int): List<TopStat> =
        Sports.statsData()?.topStats(Sports.isPlayerStats(), statType).orEmpty()

    // The category name is also the key StatDetailActivity looks the category up by.
    override fun getStatTitle(statType: Int): String = categories.getOrNull(statType)?.name.orEmpty()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycle.addObserver(apiScope)

        val pager = view.findViewById<SportsViewPager>(ViewIds.viewPager)
        // childFragmentManager ties the pages to this fragment rather than to the activity.
        pager.adapter = StatsPagerAdapter(childFragmentManager)
        view.findViewById<SportsTabLayout>(ViewIds.tabLayout).setupWithViewPager(pager)

        // The toggle starts on the side Sports remembers.
        val selectedId = if (Sports.isPlayerStats()) ViewIds.playerToggle else ViewIds.teamToggle
        view.findViewById<ToggleLayout>(ViewIds.statsToggle).setListener(selectedId, this)
        // The layout redraws its selection only on a click.
        view.findViewById<ToggleView>(selectedId).performClick()

        // Removed in onDestroyView, so updates stop once this view is gone.
        AppNotification.addListener(this)

        // Offline, the pages show only the stats saved earlier.
        if (!NetworkErrorReporter.checkConnectionOrNotify()) return
        apiScope.launch {
            try {
                // Saving fires statsUpdated, which refreshes the pages on the main thread.
                ApiClient.getStats().body()?.let { Sports.saveStatsData(it) }
            } catch (c: Throwable) {
                NetworkErrorReporter.logError(TAG, "stats", c)
            }
        }
    }

    override fun onDestroyView() {
        AppNotification.removeListener(this)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        mainActivity()?.setTitleFromResource(R.string.drawer_stats)
    }

    override fun onToggle(view: ToggleView) {
        // Stored before the redraw, so categories and getTopStats read the newly chosen side.
        Sports.setPlayerStats(view.id == ViewIds.playerToggle)
        onStatsUpdated()
    }

    override fun onStatsUpdated() {
        // Rebuilds every page through getItemPosition; the empty view shows when the chosen side
        // has no categories.
        view?.findViewById<SportsViewPager>(ViewIds.viewPager)?.adapter?.notifyDataSetChanged()
        view?.findViewById<View>(ViewIds.emptyView)?.visibility = if (categories.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed.
     */
    inner class StatsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        // ViewPager insists the count changes only with notifyDataSetChanged, not when the data does.
        private var count = categories.size

        override fun getCount() = count

        override fun notifyDataSetChanged() {
            count = categories.size
            super.notifyDataSetChanged()
        }

        /**
         * A page gets only its index and this delegate, and reads its data back through
         * getTopStats and getStatTitle.
         */
        override fun getItem(position: Int): Fragment = StatsSummaryFragment.newInstance(position, this@StatLeadersFragment)

        override fun getPageTitle(position: Int): CharSequence = getStatTitle(position)

        // Categories differ between player and team stats, so every change rebuilds the pages.
        override fun getItemPosition(item: Any) = POSITION_NONE
    }

    companion object {
        private const val TAG = "StatLeadersFragment"
    }
}

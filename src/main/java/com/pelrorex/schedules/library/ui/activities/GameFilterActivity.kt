/*
 * Builds one flat list of section titles and filter rows in onCreate, then shows it in a
 * RecyclerView. onCreate gathers the values for each GameFilterType from the stores and teams and
 * hands them to addSection, which skips empty sections and marks rows already saved in
 * GameFilter.all. The adapter picks each row's layout by the item's class. A tap flips one row in
 * place and passes every selected row to GameFilter.save, not just the changed one. items is
 * filled only in onCreate, before the adapter is attached.
 */
package com.pelrorex.schedules.library.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.CollegeDivision
import com.pelrorex.schedules.library.model.GameFilter
import com.pelrorex.schedules.library.model.GameFilterType
import com.pelrorex.schedules.library.model.Poll
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.peristence.ConferenceStore
import com.pelrorex.schedules.library.peristence.DivisionStore
import com.pelrorex.schedules.library.ui.views.FilterItemView
import com.pelrorex.schedules.library.ui.views.GameSectionView
import com.pelrorex.schedules.library.ui.views.SportsToolbar
import com.pelrorex.scores.football.schedule.chicago.bears.R

/**
 * The game list's filters: favourites, rankings, college divisions, conferences, divisions and
 * teams, as the data has them. Each tap saves the choice as GameFilters, which tells the list.
 */
class GameFilterActivity : SportsActivity() {

    /**
     * One filter row, bound by FilterItemView.
     */
    class FilterItem(val name: String, val filter: GameFilter, var isSelected: Boolean)

    // Section titles (String) and their FilterItems
    private val items = mutableListOf<Any>()

    override fun getLayoutResId(): Int = R.layout.activity_game_filter

    override fun getCoordinatorLayout(): CoordinatorLayout = findViewById(ViewIds.coordinatorLayout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(findViewById<SportsToolbar>(ViewIds.sportsToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.game_filter_title)

        val conferences = ConferenceStore.conferences
        val rankings = Sports.rankings()
        // The favourites row appears only when at least one team is a favourite; its value is 0
        // because the type alone identifies it.
        val favorites = if (TeamFavorites.teamIds.isEmpty()) emptyList()
            else listOf(0 to getString(R.string.game_filter_favorites))
        // Favourites and rankings share one title, and addSection adds it only once; if favourites
        // is empty, the rankings section adds the heading itself.
        addSection(R.string.game_filter_general, GameFilterType.favorites, favorites)
        val poll = if (rankings.getHasCFP()) Poll.CFP else Poll.AP
        // The rankings row exists only when getAllPollIdsToString is not null, and is labelled CFP
        // or AP by getHasCFP.
        addSection(R.string.game_filter_general, GameFilterType.rankings,
            if (rankings.getAllPollIdsToString() == null) emptyList() else listOf(0 to poll.label))
        // Only divisions that at least one conference belongs to are listed, keyed by enum
        // ordinal; for example, a division with ordinal 2 becomes GameFilter(collegeDivision, 2),
        // so reordering CollegeDivision would change what saved filters match.
        addSection(R.string.game_filter_college_divisions, GameFilterType.collegeDivision,
            CollegeDivision.values().filter { cd -> conferences.any { it.collegeDivision == cd } }
                .map { it.ordinal to it.label })
        // A conference with a null name shows an empty label but still filters by its id.
        addSection(R.string.game_filter_conferences, GameFilterType.conference,
            conferences.map { it.id to (it.name ?: "") })
        addSection(R.string.game_filter_divisions, GameFilterType.division,
            DivisionStore.divisions.map { it.id to (it.displayName ?: "") })
        // Temporary teams are left out, and the rest are ordered by full name.
        addSection(R.string.game_filter_teams, GameFilterType.team,
            Sports.teams().values.filter { !it.isTemporary }.sortedBy { it.fullName }.map { it.id to it.fullName })

        // The adapter is attached after every section is added, so getItemCount sees the whole
        // list from the first layout.
        findViewById<RecyclerView>(R.id.filterList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = FilterAdapter()
        }
    }

    private fun addSection(title: Int, type: GameFilterType, entries: List<Pair<Int, String>>) {
        if (entries.isEmpty()) return
        // The saved filters are read again for each section; this decides which rows start
        // checked.
        val selected = GameFilter.all
        // Compares only with the most recent String in items: favourites adds "General", then
        // rankings finds "General" last and adds nothing. The empty check above runs first, so an
        // empty section never leaves a lone heading.
        getString(title).let { if (items.lastOrNull { it is String } != it) items.add(it) }
        // A row starts selected when a saved filter has both the same type and the same value.
        entries.forEach { (value, name) ->
            items.add(FilterItem(name, GameFilter(type, value), selected.any { it.type == type && it.value == value }))
        }
    }

    private inner class FilterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        /**
         * The layout resource id doubles as the view type, so onCreateViewHolder can inflate
         * viewType directly.
         */
        override fun getItemViewType(position: Int) =
            if (items[position] is FilterItem) R.layout.view_filter_item else R.layout.view_list_section

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Binding depends on the inflated root's class; a root that is neither GameSectionView
            // nor FilterItemView is left unbound.
            when (val view = holder.itemView) {
                is GameSectionView -> view.setLeftText(items[position] as String)
                is FilterItemView -> {
                    view.bindItem(items[position] as FilterItem)
                    // The listener is replaced on every bind and reads view.item, which is the
                    // item bound last, so a recycled view never toggles a stale row.
                    view.setOnClickListener {
                        // The FilterItem in items is the same object, so flipping it here changes
                        // what the filter below collects.
                        view.item.isSelected = !view.item.isSelected
                        GameFilter.save(items.filterIsInstance<FilterItem>().filter { it.isSelected }.map { it.filter })
                        // The position is read at click time, because the position captured at
                        // bind can be out of date.
                        notifyItemChanged(holder.adapterPosition)
                    }
                }
            }
        }
    }

    companion object {
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, GameFilterActivity::class.java))
        }
    }
}

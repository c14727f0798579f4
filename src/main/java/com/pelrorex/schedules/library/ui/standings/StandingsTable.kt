/*
 * Shows standings in a list whose header rows stay pinned while scrolling. loadStandings may
 * narrow the rows to one team's conference, wraps header rows in HeaderItem, stores the result in
 * items and refreshes the adapter. Before onFinishInflate sets the adapter the refresh is skipped,
 * but the adapter reads items once it exists. The sticky layout manager and the adapter share the
 * items list, and the adapter picks a header or team row view by item type.
 */
package com.pelrorex.schedules.library.ui.standings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.pelrorex.schedules.library.model.Standings
import com.pelrorex.schedules.library.model.StandingsRow
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.ui.decoration.DefaultStatRows
import com.pelrorex.scores.football.schedule.chicago.bears.R

class StandingsTable : RecyclerView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Items are either HeaderItem or StandingsRow, and the adapter tells them apart by type.
     */
    interface StandingsItem

    class HeaderItem(val row: StandingsRow) : StandingsItem, StickyHeader

    var hasRanks = false
    var items: List<StandingsItem> = emptyList()
    var team: Team? = null

    fun loadStandings(standings: Standings, team: Team?) {
        // Null rows return early, leaving items, hasRanks and team as they were.
        val rows = standings.rows ?: return
        this.team = team

        // With a team, keep only the rows of its conference, up to the next header row
        val teamRows = if (team == null) rows else {
            val teamRows = arrayListOf<StandingsRow>()
            var teamsStarted = false

            for (i in 0 until rows.size) {

                // Rows are taken from the first one whose conferenceId equals the team's, up to
                // the next header row. For example, [H1, A, H2, B, C, H3] with only H2 matching
                // gives [H2, B, C], and no match gives an empty list.
                if (teamsStarted == false && rows[i].conferenceId != null && rows[i].conferenceId == team.conferenceId) {
                    teamsStarted = true
                    teamRows.add(rows[i])
                } else if (teamsStarted && rows[i].isHeaderRow) {
                    break
                } else if (teamsStarted) {
                    teamRows.add(rows[i])
                }
            }

            teamRows
        }

        // A missing hasRanks hides the rank cell in every row.
        this.hasRanks = standings.hasRanks ?: false
        this.items = teamRows.map { row -> if (row.isHeaderRow) HeaderItem(row) else row }
        adapter?.notifyDataSetChanged()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The handler reads items on each call, so it sees lists replaced by loadStandings.
        layoutManager = StickyLayoutManager(context, object : StickyHeaderHandler {
            override fun getAdapterData(): List<*> {
                return this@StandingsTable.items
            }
        })

        adapter = StandingsAdapter()
        addItemDecoration(DefaultStatRows(context))
    }

    inner class StandingsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {

            val item = items[position]
            // 1 marks header rows and must match the case in onCreateViewHolder.
            return if (item is HeaderItem) 1 else 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]

            if (item is HeaderItem) {
                // The as? casts leave the holder unbound if the layout's root is not the expected
                // view.
                val view = holder.itemView as? StandingsHeaderRowView
                view?.bindRow(item.row, hasRanks)
            } else {
                val view = holder.itemView as? StandingsRowView
                // The row is highlighted when its teamId equals the stored team's id.
                view?.bindRow(item as StandingsRow, hasRanks, team?.id == item.teamId)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layoutId = when (viewType) {
                1 -> R.layout.view_standings_header_row
                else -> R.layout.view_standings_row
            }

            val rowView = LayoutInflater.from(context).inflate(layoutId, parent, false)
            return object : RecyclerView.ViewHolder(rowView) { }
        }

    }
}

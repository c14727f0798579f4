/*
 * Hosts the multi-stat table as a RecyclerView whose adapter is also the StickyHeaderHandler, so
 * StickyLayoutManager can pin header rows. The adapter, layout manager and divider are only set up
 * in onFinishInflate, so they exist only once the view has been inflated from XML. Items that are
 * a MultiStatHeaderItem get view type 1 and the header layout, and everything else gets type 0 and
 * the item row layout. Binding checks both the view type and the item type before calling bindRow
 * or bindHeader.
 */
package com.pelrorex.schedules.library.ui.stats

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ui.common.DividerDecoration
import com.pelrorex.scores.football.schedule.chicago.bears.R

class MultiStatsList : RecyclerView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Starts as one empty string, which maps to view type 0 and inflates one ordinary row that
     * neither bind branch fills.
     */
    private var items: List<Any> = listOf("")
    private lateinit var adapter: Adapter

    override fun onFinishInflate() {
        super.onFinishInflate()

        adapter = Adapter()
        setAdapter(adapter)

        // The same adapter instance is passed here as the StickyHeaderHandler, and the manager
        // reads the item list through getAdapterData.
        layoutManager = StickyLayoutManager(context, adapter)

        // The theme is checked only once, at inflation, so the divider color does not follow a
        // later theme change.
        val dividerColor = if (Sports.isDarkTheme())
            R.color.standings_border_dark else R.color.standings_border_light
        addItemDecoration(DividerDecoration(dividerColor))
    }

    inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderHandler {
        override fun getAdapterData(): List<*> = items

        override fun getItemCount() = items.size

        override fun getItemViewType(position: Int) = when (items[position]) {
            is MultiStatHeaderItem -> 1
            else -> 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = when (viewType) {
            0 -> object : ViewHolder(
                    LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_stat_multi_item_row, parent, false)) {}
            else -> object : ViewHolder(
                    LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_stat_multi_header_row, parent, false)) {}
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val view = holder.itemView
            val item = items[position]
            // If the view and item do not match, for example the placeholder string bound to a row
            // view, both null branches fall through and the view is left as it was.
            when (val row = view as? MultiStatsRowView) {
                null -> {}
                else -> when (val rowItem = item as? MultiStatRowItem) {
                    null -> {}
                    else -> row.bindRow(rowItem)
                }
            }
            when (val header = view as? MultiStatsHeaderRow) {
                null -> {}
                else -> when (val headerItem = item as? MultiStatHeaderItem) {
                    null -> {}
                    else -> header.bindHeader(headerItem)
                }
            }
        }
    }
}

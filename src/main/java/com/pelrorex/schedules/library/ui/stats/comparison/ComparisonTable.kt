/*
 * A RecyclerView of ComparisonRows with two view types, plus a sticky header drawn over the list.
 * When the first row is a header row, a separate header view is inflated into the parent
 * FrameLayout and bound to that row. onFinishInflate sets the layout manager, adapter and
 * decoration; onAttachedToWindow builds the overlay; setRows stores the list, rebinds the adapter
 * and shows or hides the overlay. Rows given before attachment are stored, then applied to the
 * overlay on attach.
 */
package com.pelrorex.schedules.library.ui.stats.comparison

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.extensions.inflateAndAdd
import com.pelrorex.schedules.library.model.ComparisonRow
import com.pelrorex.schedules.library.ui.decoration.GameItemDecoration
import com.pelrorex.schedules.library.utils.DisplayUtil
import com.pelrorex.scores.football.schedule.chicago.bears.R

class ComparisonTable : RecyclerView {
    /**
     * Null until the table is attached under a FrameLayout, and it stays null under any other
     * parent, so every use is null-safe.
     */
    private var headerRow: ComparisonHeaderRowView? = null
    private var rows = listOf<ComparisonRow>()

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int
    ) : super(context, attributeSet, defStyle)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        //the sticky header is added on top of the list in the parent FrameLayout
        (parent as? FrameLayout)?.run {
            // A reattached table drops the overlay it added before.
            (headerRow?.parent as? ViewGroup)?.removeView(headerRow)
            // The cast requires the inflated layout's root to be a ComparisonHeaderRowView;
            // otherwise the overlay is null.
            headerRow = LayoutInflater.from(this@ComparisonTable.context).inflateAndAdd(R.layout.view_comparison_header_row, this) as ComparisonHeaderRowView?
            headerRow?.visibility = View.GONE //hide until we resolve data
        } ?: Log.w(TAG, "ComparisonTable parent isn't a FrameLayout, top header will not be sticky")
        // Rows set before the table was attached reach the overlay now.
        setRows(rows)
    }

    /**
     * This runs after XML inflation; a table built in code gets no adapter or layout manager here,
     * and setRows then skips the notify.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        val adapter = RowAdapter()
        layoutManager = LinearLayoutManager(context)
        setAdapter(adapter)
        addItemDecoration(GameItemDecoration(0, DisplayUtil.dpToPx(10)))
    }

    fun setRows(rows: List<ComparisonRow>) {
        this.rows = rows
        // Rebinds the whole list rather than computing changes.
        adapter?.notifyDataSetChanged()

        //determine if, and how, we should show "sticky" top header row
        if (rows.firstOrNull()?.isHeaderRow == true) {
            headerRow?.visibility = View.VISIBLE
            headerRow?.bind(rows.first(), true)
        } else {
            headerRow?.visibility = View.GONE
        }
    }

    inner class RowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = rows.size

        override fun getItemViewType(position: Int): Int {
            // Type 1 marks header rows and 0 ordinary rows; onCreateViewHolder maps each type to
            // its layout.
            return if (rows[position].isHeaderRow) 1 else 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.let { view ->
                when (view) {
                    is ComparisonRowView -> view.bind(rows[position])
                    is ComparisonHeaderRowView -> view.bind(rows[position], position == 0)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = when (viewType) {
                1 -> R.layout.view_comparison_header_row
                else -> R.layout.view_comparison_row
            }
            // The holder is an empty anonymous subclass; the row views find their children by id
            // in bind.
            return object : RecyclerView.ViewHolder(
                    LayoutInflater.from(parent.context).inflate(layout, parent, false)
            ) {}
        }
    }

    companion object {
        private const val TAG = "ComparisonTable"
    }
}

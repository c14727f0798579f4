package com.pelrorex.schedules.library.ui.stats

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.extensions.inflateAndAdd
import com.pelrorex.schedules.library.model.PlayerStatRow
import com.pelrorex.schedules.library.model.stats.StatHeader
import com.pelrorex.schedules.library.model.stats.StatRow
import com.pelrorex.schedules.library.ui.common.StatsRowView
import com.pelrorex.scores.football.schedule.chicago.bears.R
import kotlin.math.roundToInt

/**
 * Row of value cells for a stats table, one TextView per column, reused across binds and trimmed
 * to the current column count.
 */
class StatsScrollingHeaderDataRowView : FrameLayout, StatsRowView {
  private var viewCache: HashMap<Int, View?>? = null
  // Width mode last applied to the cells; the inflated layout starts out with fixed-width cells
  private var useFixedWidth = true

  private val dataLayout: LinearLayout
    get() = findCachedView(ViewIds.dataLayout) as LinearLayout

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

  private fun getCell(index: Int): TextView {
    // Cells are reused by position; a missing index is filled by inflating a new cell at the end.
    var cell = dataLayout.getChildAt(index) as? TextView
    if (cell == null) {
      val inflater = LayoutInflater.from(context)
      cell = inflater.inflateAndAdd(R.layout.view_stats_scrollable_header_cell, dataLayout) as TextView
    }
    return cell
  }

  fun bindPlayerRow(playerStatRow: PlayerStatRow, fixedWidth: Boolean) {
    // Offset 1 skips the first value, which the label row shows instead.
    bindValues(playerStatRow.values ?: emptyList(), fixedWidth, 1)
  }

  fun bindStatRow(statRow: StatRow, fixedWidth: Boolean) {
    val headers = statRow.headers ?: emptyList<StatHeader>()
    val headerStrings = headers.map { it.shortLabel ?: "" }
    bindValues(headerStrings, fixedWidth, 0)
  }

  // Values before startOffset get no cell; surplus cells are removed
  private fun bindValues(values: List<String>, fixedWidth: Boolean, startOffset: Int) {
    (startOffset until values.size).forEach {
      val cell = getCell(it - startOffset)
      cell.text = values[it]
      // Every cell gets the params of a new mode; weighted cells are set on each bind, as newly
      // inflated cells come with the layout's fixed width.
      if (useFixedWidth != fixedWidth || !fixedWidth) {
        cell.layoutParams = if (fixedWidth) {
          // Dimension is a float in pixels, rounded to the nearest whole pixel, e.g. 47.6 becomes
          // 48.
          LinearLayout.LayoutParams(resources.getDimension(R.dimen.stats_scrolling_col_width).roundToInt(),
                                    ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
          // Zero width with weight 1 splits the row evenly among all cells.
          LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        }
      }
    }
    useFixedWidth = fixedWidth
    // Cell count wanted is values.size - startOffset, at least 0; e.g. 8 values with offset 1 keep
    // 7 cells, so a layout holding 9 loses the last 2.
    val cellCount = (values.size - startOffset).coerceAtLeast(0)
    if (dataLayout.childCount > cellCount) {
      dataLayout.removeViews(cellCount, dataLayout.childCount - cellCount)
    }
  }

  /**
   * Lookups are memoized per id; a null result is stored and looked up again on the next call.
   */
  fun findCachedView(id: Int): View? {
    if (viewCache == null) {
      viewCache = HashMap()
    }
    var view = viewCache!![id]
    if (view == null) {
      view = findViewById(id)
      viewCache!![id] = view
    }
    return view
  }
}

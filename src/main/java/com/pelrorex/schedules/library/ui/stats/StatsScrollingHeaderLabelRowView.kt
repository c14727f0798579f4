/*
 * Fills a header row's label cell, from the first value of a player row or the category of a stat
 * row, and hides the number cell in both cases. Both cells are found by id through findCachedView,
 * which keeps each lookup in a map so later reads of labelCell and numberCell skip findViewById.
 */
package com.pelrorex.schedules.library.ui.stats

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.PlayerStatRow
import com.pelrorex.schedules.library.model.stats.StatRow
import com.pelrorex.schedules.library.ui.common.StatsRowView

class StatsScrollingHeaderLabelRowView : FrameLayout, StatsRowView {
  /**
   * Created on the first findCachedView call; a missing id is stored as null, which reads as a
   * miss, so it is looked up again next time.
   */
  private var viewCache: HashMap<Int, View?>? = null

  private val labelCell: AppCompatTextView
    get() = findCachedView(ViewIds.labelCell) as AppCompatTextView

  private val numberCell: AppCompatTextView
    get() = findCachedView(ViewIds.numberCell) as AppCompatTextView

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

  fun bindPlayerRow(playerStatRow: PlayerStatRow) {
    // Index 0 is the same value the data row skips with its offset of 1; an empty list gives an
    // empty label.
    labelCell.text = playerStatRow.values?.getOrNull(0) ?: ""
    numberCell.visibility = View.GONE
  }

  fun bindStatRow(statRow: StatRow) {
    labelCell.text = statRow.category
    numberCell.visibility = View.GONE
  }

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

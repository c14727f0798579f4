/*
 * Puts the player's table label in the label cell and hides the number cell, for player rows and
 * stat rows alike. If the row has no player, or the player has no label, the cell gets an empty
 * string. Views are read through the same per-id cache as the header rows.
 */
package com.pelrorex.schedules.library.ui.stats

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.PlayerStatRow
import com.pelrorex.schedules.library.model.stats.StatRow

class StatsScrollingLabelRowView : LinearLayout {
  private var viewCache: HashMap<Int, View?>? = null

  private val labelCell: AppCompatTextView
    get() = findCachedView(ViewIds.labelCell) as AppCompatTextView

  private val numberCell: AppCompatTextView
    get() = findCachedView(ViewIds.numberCell) as AppCompatTextView

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

  fun bindPlayerRow(playerStatRow: PlayerStatRow) {
    labelCell.text = playerStatRow.player?.labelForTable ?: ""
    numberCell.visibility = View.GONE
  }

  fun bindStatRow(statRow: StatRow) {
    labelCell.text = statRow.player?.labelForTable ?: ""
    numberCell.visibility = View.GONE
  }

  /**
   * Builds the map on first use, and each id is searched for only once while found. A null result
   * is stored but counts as a miss, so it is searched again.
   */
  fun findCachedView(id: Int): View? {
    if (viewCache == null) {
      viewCache = HashMap()
    }
    var view = viewCache!![id]
    if (view == null) {
      view = findViewById<View>(id)
      viewCache!![id] = view
    }
    return view
  }
}

/*
 * Renders one player row of the multi-stat table. It hides the number column and builds a name
 * string with the position appended in smaller, theme-colored text. It then fills the stat columns
 * by index. When hidden features are enabled, it also attaches a player image to the name cell,
 * sized from a shared 34dp height.
 */
package com.pelrorex.schedules.library.ui.stats

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.extensions.loadCompoundDrawable
import com.pelrorex.schedules.library.extensions.color
import com.pelrorex.schedules.library.extensions.setRelativeSize
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.utils.DisplayUtil
import com.pelrorex.scores.football.schedule.chicago.bears.R

class MultiStatsRowView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @SuppressLint("SetTextI18n")
    fun bindRow(item: MultiStatRowItem) {
        val numberCell = findViewById<AppCompatTextView>(ViewIds.numberCell)
        numberCell.visibility = View.GONE

        val statItem = item.statItem

        // Two spaces separate the name and the position, and the styling below starts at
        // name.length + 1, which is the second space: for "Smith  WR" it starts at index 6 and
        // covers " WR".
        val nameStr = SpannableString("${statItem.name}  ${statItem.position}")
        nameStr.setRelativeSize(0.8f, statItem.name.length + 1)
        nameStr.color(
                if (Sports.isDarkTheme()) R.color.game_record_dark else R.color.game_record_light,
                statItem.name.length + 1)

        findViewById<AppCompatTextView>(ViewIds.nameCell).text = nameStr

        // The first two children are the number and name cells; the rest hold the stat columns
        val layout = findViewById<LinearLayout>(ViewIds.layout)
        // Stops at the shorter of the stat columns and the stats list, so any extra columns keep
        // their previous text.
        for (i in 0 until Math.min(layout.childCount - 2, statItem.stats.size)) {
            (layout.getChildAt(i + 2) as? TextView)?.text = statItem.stats[i]
        }

        if (Settings.get.showHiddenFeatures) {
            val data = Sports.playerImage(statItem.externalId)
            data?.let {
                // The width is logoSize times the pair's second value and the height is logoSize,
                // so a value of 1.5 gives about 51dp by 34dp, converted to pixels.
                findViewById<AppCompatTextView>(ViewIds.nameCell)
                        .loadCompoundDrawable(it.first, (logoSize * it.second).toInt(), logoSize.toInt())
            }
        }
    }

    companion object {
        /**
         * Computed once for the class and shared by every row.
         */
        private val logoSize = DisplayUtil.dpToPxFloat(34f)
    }
}

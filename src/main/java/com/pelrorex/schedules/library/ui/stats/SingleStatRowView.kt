/*
 * Renders one ranked row of a single-stat list: a rank number, one value picked from a StatRow by
 * index, and a label naming the player or team. bindRow and bindTopStat differ only in where the
 * rank and index come from and in the rank format ("3." versus "3"). bindTopStatWithClick adds a
 * double-click that opens StatDetailActivity. bindValues instead writes plain label and value text
 * and switches to lighter, smaller fonts. setPlayerOrTeamLabel prefers the player over the team
 * and adds logos and a favorite marker as the settings and data allow.
 */
package com.pelrorex.schedules.library.ui.stats

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.extensions.setDoubleClickListener
import com.pelrorex.schedules.library.extensions.updateLeftDrawable
import com.pelrorex.schedules.library.extensions.updateRightDrawable
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.stats.StatRow
import com.pelrorex.schedules.library.model.stats.TopStat
import com.pelrorex.schedules.library.ui.activities.StatDetailActivity
import com.pelrorex.schedules.library.utils.DisplayUtil
import com.pelrorex.scores.football.schedule.chicago.bears.R

class SingleStatRowView : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Logo edge of 14dp in pixels, passed to logoDrawableWithSize.
     */
    private val logoSize = DisplayUtil.dpToPx(14)
    private val numberSize = DisplayUtil.dpToPxFloat(34f)

    @SuppressLint("SetTextI18n")
    fun bindRow(row: StatRow, valueIndex: Int, rank: Int) {
        findViewById<AppCompatTextView>(ViewIds.numberCell).text = "$rank."

        val values = row.values
        // A null values list or a null entry leaves the stat cell empty.
        val stat = values?.get(valueIndex) ?: ""
        findViewById<AppCompatTextView>(ViewIds.statCell).text = stat

        setPlayerOrTeamLabel(row)
    }

    @SuppressLint("SetTextI18n")
    fun bindTopStat(topStat: TopStat) {
        findViewById<AppCompatTextView>(ViewIds.numberCell).text = topStat.rank.toString()

        val stat = topStat.row.values?.get(topStat.statIndex) ?: ""
        findViewById<AppCompatTextView>(ViewIds.statCell).text = stat

        setPlayerOrTeamLabel(topStat.row)
    }

    fun bindTopStatWithClick(topStat: TopStat, category: String) {
        bindTopStat(topStat)
        setDoubleClickListener(OnClickListener {
            StatDetailActivity.start(category, topStat.statIndex, context)
        })
    }

    fun bindValues(label: String, value: String, number: Int) {
        // Zero or a negative number blanks the number cell: 0 gives "" while 5 gives "5".
        findViewById<AppCompatTextView>(ViewIds.numberCell).text = if (number > 0) number.toString() else ""
        findViewById<AppCompatTextView>(ViewIds.statCell).text = value
        findViewById<AppCompatTextView>(ViewIds.labelCell).text = label
        // These font changes stay on the view, because the bind methods above never reset the
        // typeface or text sizes.
        findViewById<AppCompatTextView>(ViewIds.labelCell).typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
        findViewById<AppCompatTextView>(ViewIds.labelCell).setTextSize(TypedValue.COMPLEX_UNIT_SP,14f)
        findViewById<AppCompatTextView>(ViewIds.statCell).setTextSize(TypedValue.COMPLEX_UNIT_SP,14f)
        findViewById<AppCompatTextView>(ViewIds.numberCell).setTextSize(TypedValue.COMPLEX_UNIT_SP,13f)
    }

    //region Helpers

    private fun setPlayerOrTeamLabel(row: StatRow) {
        // When both a player and a team are set, the player wins, and the return skips the team
        // branch entirely.
        val player = row.player
        if (player != null) {
            findViewById<AppCompatTextView>(ViewIds.labelCell).text = player.labelForTable
            if (Settings.get.showLogos) {
                val logo = player.team?.logoDrawableWithSize(logoSize)
                // The player path uses setCompoundDrawables, which replaces all four drawables,
                // unlike the team path's updateLeftDrawable; a player with no team passes a null
                // logo.
                findViewById<AppCompatTextView>(ViewIds.labelCell).setCompoundDrawables(logo, null, null, null)
            }
            return
        }
        val team = row.team
        if (team != null) {
            findViewById<AppCompatTextView>(ViewIds.labelCell).text = team.name
            if (Settings.get.showLogos) {
                val logo = team.logoDrawableWithSize(logoSize)
                findViewById<AppCompatTextView>(ViewIds.labelCell).updateLeftDrawable(logo, true)
            }
            // The right drawable is set on every team bind, and it is null for non-favorites, so a
            // reused view does not keep an old favorite marker.
            var drawable : Drawable? = null
            if(team.isFavorite) {
                drawable = AppCompatResources.getDrawable(context, R.drawable.favorite_list)
            }
            findViewById<AppCompatTextView>(ViewIds.labelCell).updateRightDrawable(drawable,true)
        }
    }

    //endregion
}

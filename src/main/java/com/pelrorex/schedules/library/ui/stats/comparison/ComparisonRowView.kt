/*
 * Binds one comparison row: the label, the away and home values with "-" placeholders, a triangle
 * on the side with the advantage, and two bars sized by layout weights from the row's percents.
 * Every branch sets each view's state, so a recycled row never keeps values from its previous
 * binding. The centre label's colour switches between two colours resolved when the view is
 * constructed.
 */
package com.pelrorex.schedules.library.ui.stats.comparison

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.extensions.themedColor
import com.pelrorex.schedules.library.model.ComparisonRow
import com.pelrorex.scores.football.schedule.chicago.bears.R

class ComparisonRowView : FrameLayout {
    /**
     * Resolved once at construction, so both colours stay fixed for the life of this view.
     */
    private val primaryTextColor = themedColor(R.color.table_row_text_light, R.color.table_row_text_dark)
    
    private val secondaryTextColor = themedColor(R.color.table_row_text_grey_light, R.color.table_row_text_grey_dark)

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int
    ) : super(context, attributeSet, defStyle)

    fun bind(row: ComparisonRow) {
        findViewById<AppCompatTextView>(ViewIds.centerTextView).text = row.label ?: ""

        //Home vs away are reversed
        findViewById<AppCompatTextView>(ViewIds.leftTextView).text = row.values?.away ?: "-"
        findViewById<AppCompatTextView>(ViewIds.rightTextView).text = row.values?.home ?: "-"

        // homeAdvantage is a nullable Boolean: false shows only the left (away) triangle, true
        // only the right (home) triangle, and null hides both.
        findViewById<AppCompatImageView>(ViewIds.leftTriangleImage).visibility = if (row.homeAdvantage == false) View.VISIBLE else View.GONE // away
        findViewById<AppCompatImageView>(ViewIds.rightTriangleImage).visibility = if (row.homeAdvantage == true) View.VISIBLE else View.GONE // home

        // Each border and its space split a total weight of 1: away = 0.3 gives the left border
        // weight 0.3 and the left space weight 0.7.
        row.percents?.let { awayHome ->
            val leftBorderParams = (findViewById<View>(ViewIds.borderLeft).layoutParams as LinearLayout.LayoutParams).apply {
                weight = awayHome.away
            }
            // The params object was already changed in place, but assigning it back is what makes
            // the view request a new layout.
            findViewById<View>(ViewIds.borderLeft).layoutParams = leftBorderParams

            val leftSpaceParams = (findViewById<View>(ViewIds.spaceLeft).layoutParams as LinearLayout.LayoutParams).apply {
                weight = 1f - awayHome.away
            }
            findViewById<View>(ViewIds.spaceLeft).layoutParams = leftSpaceParams

            val rightBorderParams = (findViewById<View>(ViewIds.borderRight).layoutParams as LinearLayout.LayoutParams).apply {
                weight = awayHome.home
            }
            findViewById<View>(ViewIds.borderRight).layoutParams = rightBorderParams

            val rightSpaceParams = (findViewById<View>(ViewIds.spaceRight).layoutParams as LinearLayout.LayoutParams).apply {
                weight = 1f - awayHome.home
            }
            findViewById<View>(ViewIds.spaceRight).layoutParams = rightSpaceParams

            //[space][border] [border][space]
            findViewById<LinearLayout>(ViewIds.borderLayout).visibility = View.VISIBLE
        } //else, data doesn't have percents, dont show border

            ?: run {
                // INVISIBLE still reserves the border layout's space, unlike GONE.
                findViewById<LinearLayout>(ViewIds.borderLayout).apply {
                    visibility = View.INVISIBLE
                }
            }

        //Secondary rows get styled differently
        findViewById<AppCompatTextView>(ViewIds.centerTextView).setTextColor(if (row.isSecondaryRow) secondaryTextColor else primaryTextColor)
    }
}

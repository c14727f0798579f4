/*
 * Turns its children into a segmented toggle. Each ToggleView child becomes a tappable segment,
 * and any other child gets the theme color at the unselected alpha. The selection is kept as a
 * child's view id. refresh repaints the TextView children: the first and last get rounded left and
 * right drawables, middle ones get a flat color, each tinted with the selected or unselected color
 * and alpha.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.pelrorex.schedules.library.extensions.themedColor
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.ui.ToggleView
import com.pelrorex.schedules.library.utils.DisplayUtil
import com.pelrorex.scores.football.schedule.chicago.bears.R

class ToggleLayout : LinearLayout {
    /**
     * Both colors are read once, when the view is constructed.
     */
    private val selectedColor = Settings.get.theme.color
    private val unselectedColor = themedColor(R.color.toggle_background_light, R.color.toggle_background_dark)
    private var selectedId: Int = 0
    private var listener: ToggleListener? = null
    private val selectedAlpha = 50
    private val unselectedAlpha = 25

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    override fun onFinishInflate() {
        super.onFinishInflate()

        (getChildAt(0)?.id ?: 0).let {
            selectedId = it
        }

        val colorWithAlpha = Settings.get.theme.colorWithAlpha(unselectedAlpha)

        (0 until childCount).forEach {
            if (getChildAt(it) is ToggleView) {
                val toggleView = getChildAt(it)
                // Inside this lambda, it is the clicked view, not the child index.
                toggleView.setOnClickListener {
                    selectedId = it.id
                    // The listener runs before the repaint; the cast holds because only ToggleView
                    // children get this listener.
                    listener?.onToggle(it as ToggleView)
                    refresh()
                }
            } else {
                // Children that are not ToggleView are painted once here and never touched by
                // refresh.
                getChildAt(it).setBackgroundColor(colorWithAlpha)
            }
        }
        refresh()
    }



    /**
     * Does not repaint, and onFinishInflate resets the selection to the first child, so call this
     * after inflation; the new selection shows on the next refresh.
     */
    fun setListener(id: Int, listener: ToggleListener) {
        this.listener = listener
        selectedId = id
    }




    private fun refresh() {
        (0 until childCount).forEach {
            // Only TextView children are painted.
            val child = getChildAt(it) as? TextView ?: return@forEach
            val color = if (selectedId == child.id) selectedColor else unselectedColor
            val alpha = DisplayUtil.percentToAlpha( if (selectedId == child.id) selectedAlpha else unselectedAlpha)
            // With a single child, index 0 matches first, so it gets the left shape; with two
            // children, index 1 takes the right shape.
            when (it) {
                0 -> {
                    val drawable = ContextCompat.getDrawable(context, R.drawable.background_toggle_left)
                    drawable?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
                    drawable?.alpha = alpha
                    child.background = drawable
                }
                childCount - 1 -> {
                    val drawable = ContextCompat.getDrawable(context, R.drawable.background_toggle_right)
                    drawable?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
                    drawable?.alpha = alpha
                    child.background = drawable
                }
                else -> {
                    // Middle segments have no shaped drawable, only the color with the computed
                    // alpha.
                    child.setBackgroundColor(ColorUtils.setAlphaComponent(color, alpha))
                }
            }
        }
    }
}

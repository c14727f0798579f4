/*
 * Main-screen toolbar that adds a centered navigation strip and an optional chevron beside the
 * toolbar title. The strip holds previous and next arrows, a title and a filter icon. It comes
 * from a ViewStub inflated in onFinishInflate, is sized once the toolbar has dimensions, and is
 * recentered on screen on every layout. hideAllIndicators hides the strip and the chevron, and
 * setNavTitle shows the strip again.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.extensions.onViewHasDimensions
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.utils.DisplayUtil.density
import com.pelrorex.schedules.library.utils.DisplayUtil.screenWidth
import com.pelrorex.schedules.library.utils.DisplayUtil.toPx
import com.pelrorex.schedules.library.utils.DisplayUtil.toPxFloat
import com.pelrorex.scores.football.schedule.chicago.bears.R

class SportsMainToolbar : SportsToolbar {

    companion object {}

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) : super(context, attr, defStyleAttr)

    private var titleTextView: TextView? = null
    private val locationOnScreen = IntArray(2)
    /**
     * Set in onFinishInflate; hideAllIndicators and onLayout both use it, so inflation must finish
     * before they run.
     */
    private lateinit var toolbarNavLayout: FrameLayout

    /**
     * Null when the host activity is not a MainActivity, in which case tapping the filter icon
     * does nothing.
     */
    private val mainActivity = activity as? MainActivity

    private fun setRightDrawable(drawable: Drawable?) {
        // The title view is found once, as the first direct TextView child whose text equals the
        // toolbar title, and then cached; if no child matches, no drawable is applied.
        if (titleTextView == null) {
            for (i in 0 until childCount) {
                val child = getChildAt(i) as? TextView ?: continue
                if (child.text == title) {
                    child.compoundDrawablePadding = 6.toPx
                    titleTextView = child
                    break
                }
            }
        }
        titleTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    override fun hideAllIndicators() {
        super.hideAllIndicators()
        setRightDrawable(null)
        toolbarNavLayout.visibility = View.GONE
        // Also drops any click listener on the toolbar itself.
        setOnClickListener(null)
    }

    fun showTitleChevron() {
        setRightDrawable(AppCompatResources.getDrawable(SportsApp.instance, R.drawable.title_chevron_down))
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        toolbarNavLayout = findViewById<ViewStub>(ViewIds.toolbarNavLayoutStub).inflate() as FrameLayout

        onViewHasDimensions {
            // Side space is 60 dp on screens with density below 2 and 44 dp otherwise; for
            // example, density 1.5 on a 720 px screen gives 60 dp = 90 px, so the strip is 720 -
            // 180 = 540 px wide.
            val widthDp = 60.takeIf { density < 2 } ?: 44
            toolbarNavLayout.layoutParams.width =
                    (screenWidth - (2 * widthDp.toPxFloat)).toInt()
            requestLayout()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The screen position already includes the current translation, so adding the difference
        // moves the strip's center to the screen center. Example: on a 1080 px screen, a 900 px
        // strip starting at x 100 gives diff = -100 + 540 - 450 = -10.
        toolbarNavLayout.getLocationOnScreen(locationOnScreen)

        val x = toolbarNavLayout.translationX
        val diff = -locationOnScreen[0] + screenWidth / 2 - toolbarNavLayout.width / 2
        toolbarNavLayout.translationX = x + diff
    }

    fun setNavTitle(title: CharSequence, hideArrows: Boolean) {
        findViewById<AppCompatImageView>(ViewIds.toolbarNavPrevious).visibility = if (hideArrows) View.GONE else View.VISIBLE
        findViewById<AppCompatImageView>(ViewIds.toolbarNavNext).visibility = if (hideArrows) View.GONE else View.VISIBLE
        findViewById<AppCompatTextView>(ViewIds.toolbarNavText).text = title
        // The filter click listener is set again on each call and only forwards to the main
        // activity.
        findViewById<AppCompatImageView>(ViewIds.toolbarFilterIcon).setOnClickListener {
            mainActivity?.openGameFilter()
        }
        findViewById<AppCompatImageView>(ViewIds.toolbarFilterIcon).visibility = View.VISIBLE
        toolbarNavLayout.visibility = View.VISIBLE
    }
}

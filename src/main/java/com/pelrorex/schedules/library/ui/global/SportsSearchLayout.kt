/*
 * Styles the search box inside it once it has been inflated. It fills the frame with the theme
 * colour, keeps the SearchView expanded with a fixed hint, and gives the search plate's parent a
 * rounded background.
 */
package com.pelrorex.schedules.library.ui.global

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.SearchView
import androidx.appcompat.R
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Settings

/**
 * Allow for styling of sports search view.
 */
class SportsSearchLayout : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The layout must contain a SearchView with ViewIds.searchView, because the calls below
        // use it without a null check.
        setBackgroundColor(Settings.get.theme.color)
        // Not iconified by default, so the text field is shown expanded instead of as a search
        // icon.
        findViewById<SearchView>(ViewIds.searchView).setIconifiedByDefault(false)
        findViewById<SearchView>(ViewIds.searchView).queryHint = "Search"

        // search_plate is appcompat's internal plate id; if it is not found, the rounded
        // background is skipped.
        findViewById<ViewGroup>(R.id.search_plate)?.apply {
            (this.parent as? ViewGroup)?.apply {
                setBackgroundResource(com.pelrorex.scores.football.schedule.chicago.bears.R.drawable.background_search_rounded)
            }
        }
    }
}

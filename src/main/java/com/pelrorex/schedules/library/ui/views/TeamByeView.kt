/*
 * A row that marks a team's bye week by writing a label into a text view found by id in its
 * inflated content.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.scores.football.schedule.chicago.bears.R

class TeamByeView : FrameLayout {

    // View of the inflated layout
    private val timeTextView: AppCompatTextView get() = findViewById(ViewIds.timeTextView)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    fun setWeek(week: Int) {
        // For week 7 the text is the localized "week" string, a space and 7; the layout must be
        // inflated before this is called.
        timeTextView.text = resources.getString(R.string.week) + " " + week
    }
}

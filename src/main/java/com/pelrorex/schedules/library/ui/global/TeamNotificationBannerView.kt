/*
 * Yes/no banner that reports which of its two buttons was tapped, as true or false, to a listener
 * after inflation.
 */
package com.pelrorex.schedules.library.ui.global

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds

class TeamNotificationBannerView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * The listener is read when a button is clicked, so it can be set after inflation; taps with
     * no listener are dropped.
     */
    var listener: Listener? = null
    interface Listener {
        fun onAnswer(answer: Boolean)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<AppCompatTextView>(ViewIds.buttonYes).setOnClickListener {
            listener?.onAnswer(true)
        }

        findViewById<AppCompatTextView>(ViewIds.buttonNo).setOnClickListener {
            listener?.onAnswer(false)
        }
    }
}

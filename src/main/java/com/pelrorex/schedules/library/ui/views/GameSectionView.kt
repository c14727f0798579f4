/*
 * Shows a section header with a left text and an optional right text, both found among the
 * children by ViewIds. setLeftText is setTexts with no right text, so it also hides the right
 * view.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds

class GameSectionView : FrameLayout {
    @Suppress("unused")
    constructor(context: Context) : super(context)
    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    @Suppress("unused")
    fun setLeftText(left: String) {
        setTexts(left, null)
    }

    /**
     * Both text views are dereferenced without null checks, so the layout must contain them. The
     * left text is always replaced, even by an empty string.
     */
    fun setTexts(left: String, right: String?) {
        findViewById<AppCompatTextView>(ViewIds.leftTextView).text = left
        // A null or empty right text hides the right view.
        if (!right.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(ViewIds.rightTextView).text = right
            findViewById<AppCompatTextView>(ViewIds.rightTextView).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatTextView>(ViewIds.rightTextView).visibility = View.GONE
        }
    }
}

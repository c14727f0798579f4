/*
 * Reserves one pixel below each row in getItemOffsets, then fills that pixel in onDraw with a
 * rectangle spanning the list's width inside its left and right padding.
 */
package com.pelrorex.schedules.library.ui.common

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * A 1px line of the given colour below every row; the colour is resolved from the list's context.
 */
class DividerDecoration(@ColorRes private val colorRes: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The 1px bottom offset makes the gap the line is drawn into; without it, the line would
        // overlap the top of the next row.
        outRect.set(0, 0, 0, 1)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The colour is resolved from the list's context on every draw.
        paint.color = ContextCompat.getColor(parent.context, colorRes)
        for (i in 0 until parent.childCount) {
            val bottom = parent.getChildAt(i).bottom.toFloat()
            // The rectangle spans from the child's bottom to bottom+1, exactly the reserved pixel.
            c.drawRect(parent.paddingLeft.toFloat(), bottom, (parent.width - parent.paddingRight).toFloat(), bottom + 1, paint)
        }
    }
}

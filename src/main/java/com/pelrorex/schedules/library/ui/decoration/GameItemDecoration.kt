package com.pelrorex.schedules.library.ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Side margins of spacing on every row, and itemSpacing below each row (0 for a packed list).
 */
class GameItemDecoration(private val itemSpacing: Int, private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Example: spacing 16 and itemSpacing 0 give every row 16px on the left and right, with
        // rows touching vertically.
        outRect.set(spacing, 0, spacing, itemSpacing)
    }
}

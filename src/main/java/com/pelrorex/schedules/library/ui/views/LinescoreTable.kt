/*
 * Builds a three-row line score (header, away, home) from a list of columns, keeping one cell per
 * column in each row. Cells are reused by index, and new ones are inflated only when a row is too
 * short, so populate can be called again and again as the data changes.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TableRow
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.extensions.inflateAndAdd
import com.pelrorex.schedules.library.model.LinescoreColumn
import com.pelrorex.scores.football.schedule.chicago.bears.R

class LinescoreTable : TableLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Cells are reused by index; if a later call passes fewer columns, the extra cells from
     * earlier calls are removed.
     */
    fun populate(columns: List<LinescoreColumn>) {
        for (i in 0 until columns.size) {
            val column = columns[i]
            // The header row shows the column's label, while the away and home rows show that
            // column's values; a column with no values leaves both cells with null text.
            findViewById<TableRow>(ViewIds.headerRow)
                    .getOrInflateCell(i)
                    .bind(column.label, column)
            findViewById<TableRow>(ViewIds.awayRow)
                    .getOrInflateCell(i)
                    .bind(column.values?.away, column)
            findViewById<TableRow>(ViewIds.homeRow)
                    .getOrInflateCell(i)
                    .bind(column.values?.home, column)
        }
        for (id in listOf(ViewIds.headerRow, ViewIds.awayRow, ViewIds.homeRow)) {
            // Example: a row holding 10 cells after a call with 9 columns loses only the cell at
            // index 9.
            findViewById<TableRow>(id).run { if (childCount > columns.size) removeViews(columns.size, childCount - columns.size) }
        }
    }

    private fun ViewGroup.getOrInflateCell(i: Int): LinescoreCell {
        // If the child at index i is missing or is not a LinescoreCell, a new cell is inflated
        // from view_linescore_cell into this row.
        return getChildAt(i) as? LinescoreCell
                ?: LayoutInflater.from(this@LinescoreTable.context)
                        .inflateAndAdd(R.layout.view_linescore_cell, this) as LinescoreCell
    }
}

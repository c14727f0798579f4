/*
 * Fills a table with a baseball game's pitching decisions. The winner's row is always shown with
 * that pitcher's stat line. The loss and save rows get text only when a pitcher is given, and are
 * collapsed otherwise.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TableLayout
import android.widget.TableRow
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Pitcher

class GameBaseballNotablePitchersView : TableLayout {
    @Suppress("unused")
    constructor(context: Context) : super(context)
    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Every lookup is dereferenced without a null check, so the layout must hold all six ids. A
     * null loser or saver sets GONE, which also hides a row an earlier call had made visible.
     */
    fun setDecisions(winningPitcher: Pitcher, loser: Pitcher?, saver: Pitcher?) {
        findViewById<TableRow>(ViewIds.winnerRow).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(ViewIds.winnerView).text = winningPitcher.statLine

        if (loser != null) {
            findViewById<TableRow>(ViewIds.loserRow).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(ViewIds.loserView).text = loser.statLine
        } else {
            findViewById<TableRow>(ViewIds.loserRow).visibility = View.GONE
        }

        if (saver != null) {
            findViewById<TableRow>(ViewIds.saveRow).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(ViewIds.saverView).text = saver.statLine
        } else {
            findViewById<TableRow>(ViewIds.saveRow).visibility = View.GONE
        }
    }
}

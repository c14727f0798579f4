/*
 * Shows the current pitcher, batter and on-deck player from a BaseballPlaysStatus, animating each
 * text change.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.extensions.animateTextChange
import com.pelrorex.schedules.library.model.baseball.BaseballPlaysStatus
import android.widget.TableLayout

class GameBaseballAtBatView : TableLayout {
	constructor(context: Context) : super(context)

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

	fun bindAtBat(status: BaseballPlaysStatus) {
		val pitcher = findViewById<AppCompatTextView>(ViewIds.pitcherView)
		// A missing player shows " -" in place of their line, so each row still changes its text
		// when the player drops out.
		pitcher.animateTextChange(status.pitcher?.atPlateLine ?: " -")

		val batter = findViewById<AppCompatTextView>(ViewIds.batterView)
		batter.animateTextChange(status.batter?.atPlateLine ?: " -")

		val onDeck = findViewById<AppCompatTextView>(ViewIds.ondeckView)
		onDeck.animateTextChange(status.onDeck?.atPlateLine ?: " -")
	}
}

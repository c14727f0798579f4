/*
 * Fills a text view with the names of the teams on bye, separated by commas.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds

class ByeTeamsView : LinearLayout {
	constructor(context: Context) : super(context)

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

	constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

	fun showByeTeams(teamIds: List<Int>) {
		val byeTeamView = findViewById<TextView>(ViewIds.byeTeamsView)
		// Ids that Sports.teams() does not contain are dropped, and a null nameModified becomes an
		// empty string, so ids [3, 99] with 99 unknown give only team 3's name.
		val abbrevs = teamIds
				.filter { Sports.teams().contains(it) }
				.map { Sports.teams().get(it) }
				.map { it?.nameModified ?: "" }
		byeTeamView.text = abbrevs.joinToString(", ")
	}
}

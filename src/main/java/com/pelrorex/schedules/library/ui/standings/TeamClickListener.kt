/*
 * Opens the team screen for a standings row's team when the row is clicked, using the row view's
 * context.
 */
package com.pelrorex.schedules.library.ui.standings

import android.view.View
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.ui.activities.TeamActivity

internal class TeamClickListener(val team: Team, val rowView: StandingsRowView) : View.OnClickListener {

    override fun onClick(v: View) {
        val teamId = team.id
        TeamActivity.start(teamId, rowView.context)
    }
}

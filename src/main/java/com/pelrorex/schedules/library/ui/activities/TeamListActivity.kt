/*
 * Lists every non-temporary team in name order, each row with a favourite button and an alarm
 * button. TeamAdapter takes a function instead of a list, so every count and bind reads that
 * function's current result; here it returns the lazily built teams. Favourite taps go through
 * TeamFavorites and redraw only the star. Alarm taps go through toggleAlarm and rebind the whole
 * row.
 */
package com.pelrorex.schedules.library.ui.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Alarm
import com.pelrorex.schedules.library.model.GamePushStart
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.model.alarm
import com.pelrorex.schedules.library.model.hasAlarm
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.views.SportsToolbar
import com.pelrorex.schedules.library.ui.views.TeamFavoriteView
import com.pelrorex.scores.football.schedule.chicago.bears.R

/**
 * Every team with its favourite and alarm toggles; TeamFavorites and AppNotification carry the
 * changes to the game list.
 */
class TeamListActivity : SportsActivity() {

    /**
     * Built on first access and kept for this activity instance, so teams added later appear only
     * after the screen is recreated.
     */
    private val teams by lazy { Sports.teams().values.filter { !it.isTemporary }.sortedBy { it.fullName } }

    override fun getLayoutResId(): Int = R.layout.activity_team_list

    override fun getCoordinatorLayout(): CoordinatorLayout = findViewById(ViewIds.coordinatorLayout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(findViewById<SportsToolbar>(ViewIds.sportsToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.team_list_title)

        findViewById<RecyclerView>(R.id.teamList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = TeamAdapter { teams }
        }
    }

    /**
     * Team rows with their favourite and alarm toggles (the team alerts tab shows the same rows).
     */
    class TeamAdapter(private val teams: () -> List<Team>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Calls the function on every count, so the list may change between calls.
         */
        override fun getItemCount() = teams().size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.view_team_favorite, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val team = teams()[position]
            val view = holder.itemView as TeamFavoriteView
            view.bind(team, View.OnClickListener {
                TeamFavorites.toggle(team)
                // The star is set from team.isFavorite after the toggle instead of being flipped,
                // so the view matches whatever TeamFavorites stored.
                view.setFavorite(team.isFavorite)
            }, View.OnClickListener {
                toggleAlarm(team)
                // Rebinds the row so its alarm state is read again after toggleAlarm.
                notifyItemChanged(holder.adapterPosition)
            })
        }
    }

    companion object {
        /**
         * Turns a team's alarm off, or on with the default alerts (start 10 minutes before, scores,
         * end) for its coming games.
         */
        fun toggleAlarm(team: Team) {
            // hasAlarm decides the branch; if it is true but team.alarm is null, a fresh
            // Alarm(team) is removed instead.
            if (team.hasAlarm) {
                (team.alarm ?: Alarm(team)).remove()
            } else {
                // Only these three alerts are set; every other field keeps the value Alarm's
                // constructor gives it.
                Alarm(team).apply {
                    gameStart = GamePushStart.Start10.minutes
                    score = true
                    gameEnd = true
                }.save()
            }
            // Sent after either branch, so listeners redraw for both on and off.
            AppNotification.teamsUpdated()
        }
    }
}

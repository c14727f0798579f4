package com.pelrorex.schedules

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.R
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ui.global.TeamNotificationBannerView
import com.pelrorex.schedules.library.ui.views.ByeTeamsView
import com.pelrorex.schedules.library.ui.views.GameSectionView
import com.pelrorex.schedules.library.ui.views.GameView
import com.pelrorex.schedules.library.ui.views.TeamByeView
import com.pelrorex.schedules.server.ScheduleServer

/** The game list's rows as shown (the tests use a tall screen, so every row is laid out). */
object GameRows {

    /**
     * Only the attached children, which is why the tests need a tall screen.
     */
    private fun views(activity: Activity) = activity.findViewById<RecyclerView>(R.id.gameList).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** "[header]", a game as "Away@Home", "bye: names", "team bye: text", "banner"; ad rows left out. */
    private fun label(row: View): String? {
        val texts = AppRun.texts(row)
        // Spaces pad both the text and the name, so a name matches only as whole words, including
        // names of more than one word.
        val names = Sports.teams().values.map { it.name }
        return when (row) {
            is GameSectionView -> "[${texts.joinToString()}]"
            is GameView -> texts.flatMap { t -> names.filter { " $t ".contains(" $it ") } }.joinToString("@")
            is ByeTeamsView -> "bye: ${texts.joinToString()}"
            is TeamByeView -> "team bye: ${texts.joinToString()}"
            is TeamNotificationBannerView -> "banner"
            else -> null
        }
    }

    /**
     * Rows without a label, such as ads, are dropped.
     */
    fun of(activity: Activity): List<String> = views(activity).mapNotNull(::label)

    /** The texts of the row of the game "Away@Home". */
    fun game(activity: Activity, teams: String): List<String> =
        AppRun.texts(views(activity).first { it is GameView && label(it) == teams })

    /** Starts the stand-in and pins game 1014 (due in two hours) to today, so "Today" exists at any hour. */
    fun pinToday() {
        // The server must run before its season can be changed.
        ScheduleServer.start()
        // The change lands before the app's first load, so the list sees the moved game.
        ScheduleServer.season.changeGame(1014, "min" to null, "day" to 0, "at" to "00:00")
    }
}

/*
 * Fills a drive summary row with the team (as a logo or, failing that, its short name), a
 * plays/yards/time line, the drive result and an optional field diagram. All of the work happens
 * in bindDrive, which looks up each child by id on every call and overwrites each one, so the row
 * can be rebound to another drive without carrying anything over. Whether the field diagram shows
 * depends on the game's state and on the caller's hideFieldWhileLive flag.
 */
package com.pelrorex.schedules.library.ui.game

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.football.Drive
import com.pelrorex.schedules.library.ui.views.FootballFieldView
import com.pelrorex.schedules.library.utils.DisplayUtil

class DriveHeaderView : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    fun bindDrive(drive: Drive, footballGame: Game, hideFieldWhileLive: Boolean) {
        var hasLogo = false
        if (Settings.get.showLogos) {
            val drawable = drive.team?.logoDrawable(true)
            if (drawable != null) {
                // The logo is sized to 22 dp square because setCompoundDrawables draws nothing for
                // a drawable that has no bounds.
                drawable.setBounds(0, 0, DisplayUtil.dpToPx(22), DisplayUtil.dpToPx(22))
                hasLogo = true
                findViewById<AppCompatTextView>(ViewIds.teamView).setCompoundDrawables(drawable, null, null, null)
            }
        }
        // A reused view drops the logo of the drive it showed before.
        if (!hasLogo) findViewById<AppCompatTextView>(ViewIds.teamView).setCompoundDrawables(null, null, null, null)

        // With a logo the text is cleared so only the image shows. Without one the team's short
        // name is used, or an empty string when the drive has no team.
        findViewById<AppCompatTextView>(ViewIds.teamView).text = if (hasLogo) "" else drive.team?.shortName ?: ""

        // The text is empty when the drive has no plays, even if yards or time exist. For example,
        // 5 plays, 42 yards and "3:15" give "5 plays • 42 yds • 3:15", while 1 play and 1 yard
        // give "1 play • 1 yd".
        val playsText = buildString {
            if (drive.numPlays > 0) {
                append(drive.numPlays)
                append(" play")
                if (drive.numPlays > 1) append("s")
                drive.yardsGained?.let { yards ->
                    val yardsInt = yards.toInt()
                    append(" • ")
                    append(yardsInt)
                    append(" yd")
                    if (yardsInt != 1) append("s")
                }
                // A blank time, or exactly "0:00", is left out.
                drive.time?.takeIf { it.isNotBlank() && "0:00" != it }?.let {
                    append(" • ")
                    append(it)
                }
            }
        }

        findViewById<AppCompatTextView>(ViewIds.textView).text = playsText
        findViewById<AppCompatTextView>(ViewIds.resultView).text = drive.result ?: ""

        val liveGame = footballGame.footballLive
        // The field shows when the game is complete or cancelled, at halftime, or whenever the
        // caller does not hide it while live. It also requires a drive with a non-blank result and
        // field info. For example, a live game that is not at halftime, with hideFieldWhileLive
        // true, hides it.
        val showField = (footballGame.isCompleteOrCancelled || liveGame?.isHalftime() == true || !hideFieldWhileLive) && !drive.result.isNullOrBlank() && drive.fieldInfo != null

        if (showField) {
            findViewById<FootballFieldView>(ViewIds.footballFieldView).visibility = View.VISIBLE
            // fieldInfo is non-null here because showField required it.
            findViewById<FootballFieldView>(ViewIds.footballFieldView).bindFieldInfo(drive.fieldInfo!!, footballGame)
        } else {
            findViewById<FootballFieldView>(ViewIds.footballFieldView).visibility = View.GONE
        }
    }
}

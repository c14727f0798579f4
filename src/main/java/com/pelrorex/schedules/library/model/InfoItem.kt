/*
 * Decides which one-time hint overlay, if any, to show next on a sports screen, and shows it.
 * Settings.get.infoItem records the last hint shown, and nextItem steps forward through items from
 * it. showIfNeeded schedules the next hint only when the caller's checkItems includes it, after
 * 6000 on MainActivity and 3000 elsewhere. showInfo inflates an InfoView into the activity's
 * coordinator layout, shows it, then saves the item so it is not offered again.
 */
package com.pelrorex.schedules.library.model

import android.view.Gravity
import android.view.LayoutInflater
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.activities.SportsActivity
import com.pelrorex.schedules.library.ui.views.InfoView
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.chicago.bears.R

enum class InfoItem(val gravity: Int) {
    GameTeam(Gravity.END);

    val textRes: Int
        get() = when (this) {
            GameTeam -> if (Settings.get.showLogos) R.string.info_nux_team_logo else R.string.info_nux_team
        }

    val topOffset: Int
        get() = when (this) {
            // Offset grows from 74 to 108 when logos are shown, in step with the logo variant of
            // textRes.
            GameTeam -> if (Settings.get.showLogos) 108 else 74
        }

    val sideOffset: Int
        get() = when (this) {
            GameTeam -> 32
        }

    companion object {

        private val items = listOf(
            GameTeam
        )

        private val nextItem: InfoItem?
            get() {
                val lastItem = Settings.get.infoItem
                // A null saved item means no hint has been shown yet, so the sequence starts at
                // the first item.
                return if (lastItem != null) {
                    if (lastItem == items.last()) {
                        null
                    } else {
                        val curIdx = items.indexOf(lastItem)
                        // A saved item that is no longer in items gives index -1, so no hint
                        // follows.
                        if (curIdx > -1 && curIdx < items.size - 1) {
                            items[curIdx + 1]
                        } else {
                            null
                        }
                    }

                } else {
                    items.first()
                }
            }

        internal fun showInfo(item: InfoItem, activity: SportsActivity) {
            activity.getCoordinatorLayout().let {
                val infoView = LayoutInflater.from(activity)
                    .inflate(R.layout.view_info, it, false) as InfoView

                it.addView(infoView)
                infoView.show(item)
                // Saving before the user dismisses the view makes nextItem move past this item on
                // the next call.
                Settings.get.infoItem = item
                Settings.save()
            }
        }

        fun showIfNeeded(checkItems: List<InfoItem>, activity: SportsActivity) {
            if (Util.shouldSkipInfo()) return
            val item = nextItem
            if (item != null && checkItems.contains(item)) {
                Util.runOnUI(activity, { showInfo(item, activity) }, if (activity is MainActivity) 6000 else 3000)
            }
        }
    }
}

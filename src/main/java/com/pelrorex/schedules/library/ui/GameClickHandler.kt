/*
 * Handles both a tap and a long press on a game's view by opening the notification screen for that
 * game, through Util.runWithActivity.
 */
package com.pelrorex.schedules.library.ui

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.ui.activities.NotificationActivity
import com.pelrorex.schedules.library.utils.Util

class GameClickHandler(
    private val game: Game,
    private val activity: AppCompatActivity
) : View.OnClickListener, View.OnLongClickListener {

    override fun onClick(view: View) {
        openNotificationScreen()
    }

    override fun onLongClick(view: View): Boolean {
        openNotificationScreen()
        // Returning true marks the long press as consumed, so the view does not also fire a click
        // for the same press.
        return true
    }

    private fun openNotificationScreen() {
        Util.runWithActivity(activity, Runnable {
            // Any exception from starting the screen is discarded, so a failed launch does nothing
            // visible.
            try {
                NotificationActivity
                    .start(game, activity)
            } catch (ignored: Exception) {
            }
        })
    }
}

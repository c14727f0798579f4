package com.pelrorex.schedules.library.utils

import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.ui.activities.SportsActivity

/**
 * In-app messages: a Snackbar on the current activity's coordinator layout, posted to the UI
 * thread because callers run on push, timer and network threads.
 */
object NotificationMgr {

    private val handler = Handler(Looper.getMainLooper())

    fun showMessage(message: String) {
        show(message, 0, null)
    }

    fun showMessage(message: String, actionRes: Int, listener: View.OnClickListener) {
        show(message, actionRes, listener)
    }

    /**
     * True when there is a screen to show it on.
     */
    fun showMessage(resId: Int): Boolean = show(SportsApp.instance.getString(resId), 0, null)

    private fun show(message: String, actionRes: Int, listener: View.OnClickListener?): Boolean {
        // With no current SportsActivity, or one that is finishing, nothing is shown and false is
        // returned.
        val activity = SportsApp.instance.activity as? SportsActivity ?: return false
        if (activity.isFinishing) return false
        // Always posted, even from the main thread; true is returned once posted, before the
        // snackbar appears.
        handler.post {
            val snackbar = Snackbar.make(activity.getCoordinatorLayout(), message, Snackbar.LENGTH_LONG)
            // actionRes is used only when a listener is given; the plain message overloads pass
            // none.
            listener?.let { snackbar.setAction(actionRes, it) }
            snackbar.show()
        }
        return true
    }
}

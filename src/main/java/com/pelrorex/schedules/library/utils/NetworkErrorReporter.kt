/*
 * Logs network errors and shows throttled no-internet or no-server messages. Errors always go to
 * the local log and reach Crashlytics only while a network is connected. An IOException also
 * triggers the no-server message.
 */
package com.pelrorex.schedules.library.utils

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.scores.football.schedule.chicago.bears.R
import org.joda.time.DateTimeConstants
import java.io.IOException

object NetworkErrorReporter {

    private var lastInternetAlertTime: Long = 0
    private var lastServerAlertTime: Long = 0

    fun logError(tag: String, msg: String, t: Throwable) {

        Log.e(tag, msg, t)
        if (NetworkErrorReporter.isConnected()) {
            Crashlytics.log(Log.ERROR, tag, msg)
            Crashlytics.logException(t)
        }

        if (t is IOException) {
            maybeNotifyNoServer()
        }
    }

    fun maybeNotifyNoServer() {

        // Allows at most one message per two minutes, and the time is recorded only when
        // showMessage returns true; with the last alert at 0 s, a call at 90 s is skipped and one
        // at 121 s may show.
        if (System.currentTimeMillis() - 2 * DateTimeConstants.MILLIS_PER_MINUTE > lastServerAlertTime &&
                NotificationMgr.showMessage(R.string.no_server_connection)) {
            lastServerAlertTime = System.currentTimeMillis()
        }
    }

    private fun maybeNotifyNoInternet() {

        if (System.currentTimeMillis() - DateTimeConstants.MILLIS_PER_MINUTE * 2 > lastInternetAlertTime &&
                NotificationMgr.showMessage(R.string.no_internet_connection)) {
            lastInternetAlertTime = System.currentTimeMillis()
        }
    }

    fun isConnected(): Boolean {

        val context = SportsApp.instance
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

        val activeNetworkInfo = connectivityManager?.activeNetworkInfo
        // A missing service or no active network both count as disconnected.
        return activeNetworkInfo?.isConnected ?: false
    }

    fun checkConnectionOrNotify(): Boolean {

        if (!NetworkErrorReporter.isConnected()) {
            NetworkErrorReporter.maybeNotifyNoInternet()
            return false
        }

        return true
    }
}

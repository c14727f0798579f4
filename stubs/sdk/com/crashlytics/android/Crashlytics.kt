// Stand-in for Fabric Crashlytics (not the real SDK): writes what it gets to the log.
package com.crashlytics.android

import android.util.Log

object Crashlytics {
    private const val TAG = "Crashlytics"

    @JvmStatic
    fun logException(throwable: Throwable?) {
        Log.w(TAG, "logException", throwable)
    }

    @JvmStatic
    fun log(msg: String?) {
        Log.i(TAG, msg.toString())
    }

    @JvmStatic
    fun log(priority: Int, tag: String?, msg: String?) {
        Log.println(priority, tag ?: TAG, msg.toString())
    }
}

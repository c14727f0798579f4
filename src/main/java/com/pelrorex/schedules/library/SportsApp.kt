package com.pelrorex.schedules.library

import android.app.Activity
import android.app.Application
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.pelrorex.schedules.library.notification.GameAlarmManager
import com.pelrorex.schedules.library.utils.Util

/**
 * The application: the app-wide Context the objects use, and the holder of the resumed activity.
 */
class SportsApp : Application() {

    /**
     * Held until setActivity(null) clears it.
     */
    private var current: Activity? = null

    /**
     * The resumed activity, or null while none is (BaseActivity sets it in onResume/onPause).
     */
    val activity: Activity?
        get() = current

    fun setActivity(activity: Activity?) {
        current = activity
    }

    override fun onCreate() {
        super.onCreate()
        // Set before anything else here, because Sports reads SportsApp.instance and the steps
        // below reach Sports.
        instance = this
        Util.initialize()
        // updateTeamChannels expects the general channel to exist.
        GameAlarmManager.createGeneralChannel(this)
        // MoPub (its consent prompt on the splash, its ads) starts with the unit the last app update sent.
        Sports.adKeys()["MoPub"]?.bannerKey?.let { MoPub.initializeSdk(this, SdkConfiguration.Builder(it).build(), null) }
    }

    companion object {
        /**
         * Set in onCreate; reading it before then throws.
         */
        lateinit var instance: SportsApp
            private set
    }
}

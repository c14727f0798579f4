/*
 * Base for activities: it creates the Firebase analytics instance in onCreate, makes the activity
 * SportsApp's current activity while it is resumed, and opens a Flurry session in onStart that it
 * closes in onStop.
 */
package com.pelrorex.schedules.library.ui.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.flurry.android.FlurryAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.pelrorex.schedules.library.SportsApp

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Set in onCreate; reading it before then throws.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    override fun onPause() {
        super.onPause()
        // Clearing this on pause means SportsApp holds no activity between one activity pausing
        // and the next resuming.
        SportsApp.instance
            .setActivity(null)
    }

    override fun onResume() {
        super.onResume()
        SportsApp.instance
            .setActivity(this)
    }

    override fun onStart() {
        super.onStart()

        FlurryAgent.onStartSession(this)
    }

    override fun onStop() {
        super.onStop()

        FlurryAgent.onEndSession(this)
    }
}

/*
 * Base for the app's content activities. It sets up a title-less window, tints the status bar from
 * the saved theme where supported, picks the dark or light theme, and inflates the layout the
 * subclass names. Every saved state carries a restored flag, so any activity recreated from saved
 * state immediately restarts the splash screen and finishes.
 */
package com.pelrorex.schedules.library.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.chicago.bears.R

abstract class SportsActivity : BaseActivity() {

    /**
     * True only when onCreate found the saved restored flag and has already redirected to the
     * splash screen. Subclasses can check it to skip their own setup.
     */
    var restored = false
        private set

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    protected abstract fun getLayoutResId(): Int
    abstract fun getCoordinatorLayout(): CoordinatorLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Tint the status bar with the theme colour
        if (Util.supportsStatusBarColor()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Settings.get.theme.colorWithAlpha(90)
        }
        // The theme is applied before setContentView so the inflated layout uses it.
        setTheme(if (Sports.isDarkTheme()) R.style.theme_main_dark else R.style.theme_main_light)

        setContentView(getLayoutResId())

        // A restored activity restarts the app from the splash screen
        if (savedInstanceState != null && savedInstanceState.getBoolean("restored")) {
            restored = true
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        }
    }

    override fun onSaveInstanceState(state: Bundle) {
        // Written on every save, so any recreation, including a configuration change, takes the
        // splash path in onCreate.
        state.putBoolean("restored", true)
        super.onSaveInstanceState(state)
    }

    companion object
}

/*
 * Holds app-wide helpers: build and locale info read by initialize, the current time zone, the
 * choice of resource by theme, main-thread posting, version and device checks, and rendering to
 * bitmaps. initialize must run before app is read, and each later run replaces both app and
 * defaultZone.
 */
package com.pelrorex.schedules.library.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.scores.football.schedule.chicago.bears.R
import java.util.Locale
import java.util.TimeZone
import org.joda.time.DateTimeZone

object Util {

    class AppInfo(val isDebug: Boolean, val isVerbose: Boolean, val locale: String, val versionCode: Int)

    /**
     * Picks the light or dark resource for the current theme.
     */
    class ThemeRes {
        /**
         * Reads the theme on each call, so a theme switch takes effect on the next lookup without
         * a new ThemeRes.
         */
        fun getColorRes(lightRes: Int, darkRes: Int) = if (Sports.isDarkTheme()) darkRes else lightRes

        fun getDrawableRes(lightRes: Int, darkRes: Int) = getColorRes(lightRes, darkRes)
    }

    private val handler = Handler(Looper.getMainLooper())

    val theme = ThemeRes()

    /**
     * Reading it before initialize throws UninitializedPropertyAccessException.
     */
    lateinit var app: AppInfo
        private set

    var defaultZone: DateTimeZone = DateTimeZone.getDefault()
        private set

    /**
     * Reads the app's build, locale and time zone; run again on start to follow changes.
     */
    fun initialize() {
        val context = SportsApp.instance
        // Infix and binds tighter than !=, so this tests the masked bit: (flags and
        // FLAG_DEBUGGABLE) != 0.
        val debug = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        @Suppress("DEPRECATION")
        val versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        // Verbose needs both a debuggable build and the Sports log tag enabled at VERBOSE, so a
        // release build is never verbose.
        app = AppInfo(debug, debug && Log.isLoggable("Sports", Log.VERBOSE), Locale.getDefault().toString(), versionCode)
        defaultZone = DateTimeZone.forTimeZone(TimeZone.getDefault())
    }

    fun getString(id: Int): String = SportsApp.instance.getString(id)

    /**
     * Posts to the UI thread (callers may be on others); skipped once the activity is finishing.
     */
    fun runOnUI(activity: Activity, r: Runnable, delayMs: Int = 0) {
        // The finishing check runs when the runnable fires, not when it is posted, so an activity
        // that starts finishing during the delay skips it.
        handler.postDelayed({ if (!activity.isFinishing) r.run() }, delayMs.toLong())
    }

    fun runWithActivity(activity: Activity, r: Runnable) {
        // Runs at once on the caller's thread, and only while the activity is neither finishing
        // nor destroyed.
        if (!activity.isFinishing && !activity.isDestroyed) r.run()
    }

    fun isLollipopOrLater() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    fun isOreoOrLater() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    fun supportsStatusBarColor() = isLollipopOrLater()

    fun isTransitionSupported() = isLollipopOrLater()

    fun isRippleSupported() = isLollipopOrLater()

    fun isTablet() = SportsApp.instance.resources.configuration.smallestScreenWidthDp >= 600

    /**
     * Info hints are not shown to automated runs.
     */
    fun shouldSkipInfo() = ActivityManager.isUserAMonkey() || ActivityManager.isRunningInTestHarness()

    fun loadBitmapFromView(view: View, widthSpec: Int, heightSpec: Int): Bitmap {
        view.measure(widthSpec, heightSpec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // The specs must give a non-zero measured size, since createBitmap rejects a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    fun drawableToBitmap(drawable: Drawable): Bitmap {
        // Returns the drawable's own bitmap, so callers share it with the drawable.
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        // Drawables without an intrinsic size report -1, so each side is raised to at least 1
        // pixel; a ColorDrawable, for example, gives a 1x1 bitmap.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    fun alarmMenuDrawable(context: Context, hasAlarm: Boolean): Drawable? = AppCompatResources.getDrawable(context,
            if (hasAlarm) R.drawable.alarm_on_menu else if (Sports.useDarkIcons()) R.drawable.alarm_dark_menu else R.drawable.alarm_light_menu)
}

package com.pelrorex.schedules

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.activities.SplashActivity
import com.pelrorex.schedules.server.ScheduleServer
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the app in the tests as Android starts it: the launcher intent on the splash, then on. */
object AppRun {

    val app get() = RuntimeEnvironment.getApplication()

    /** Starts the API stand-in, launches the splash with [intent] and returns the MainActivity it starts. */
    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): MainActivity {
        ScheduleServer.start()
        Robolectric.buildActivity(SplashActivity::class.java, intent.setClass(app, SplashActivity::class.java)).setup()
        // The splash starts MainActivity only after its background work. nextStartedActivity
        // consumes that intent.
        val next = waitFor { shadowOf(app).nextStartedActivity }
        // Robolectric only records started intents, so MainActivity is built from the recorded
        // one. The 1 s idle lets its first load finish.
        return start(MainActivity::class.java, next).also { idle(1000) }
    }

    /** Creates, starts and resumes the activity of [intent] (as started by the app). */
    fun <T : Activity> start(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Runs the main looper for [ms] of clock time, letting background work finish meanwhile. */
    fun idle(ms: Long = 500) {
        // Each step moves the main looper's clock 50 ms, then sleeps 20 ms so background threads
        // can post their results. For example, idle(1000) is 20 steps: 1 s of looper time and
        // about 400 ms of real time. Below 50 ms no step runs.
        for (i in 0 until ms / 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** Idles the main looper until [value] is not null (at most 30 s). */
    fun <T> waitFor(value: () -> T?): T {
        // The value is read before each idle, so a ready value returns at once. 600 tries of 50 ms
        // give 30 s of looper time.
        repeat(600) {
            value()?.let { return it }
            idle(50)
        }
        throw AssertionError("timed out")
    }

    /** The visible text of a view tree, one entry per shown TextView. */
    fun texts(view: View): List<String> = when {
        // isShown is false under any hidden ancestor, so a whole hidden subtree gives nothing.
        // Blank texts are dropped.
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
}

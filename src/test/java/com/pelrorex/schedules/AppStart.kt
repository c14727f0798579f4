/*
 * Walks through the app's start in Robolectric for inspection. It starts ScheduleServer and
 * launches SplashActivity with the launcher intent, which system properties may override, then
 * follows each activity started in turn. For each screen, settle advances the paused main looper
 * until the visible text is stable, and show then prints that text and the text of its dialogs and
 * saves PNGs. step is the single unit of time that all the waiting is built on.
 */
package com.pelrorex.schedules

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelrorex.schedules.library.ui.activities.SplashActivity
import com.pelrorex.schedules.server.ScheduleServer
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start (mvn -B test -Pstart [-Dstart.action=...] [-Dstart.gid=...]): starts the API
 * stand-in, launches SplashActivity with the launcher intent, follows each activity it starts,
 * prints every screen's visible text and saves it as target/screens/<n>-<Activity>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        println("API stand-in at ${ScheduleServer.start()}")
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(app, SplashActivity::class.java)
        property("start.action")?.let { intent.action = it }
        // A non-numeric start.gid makes toInt throw NumberFormatException, which fails the run.
        property("start.gid")?.let { intent.putExtra("gid", it.toInt()) }

        var next: Intent? = intent
        var n = 0
        // Stops when no activity was started next or after six screens.
        while (next?.component != null && n < 6) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(type, next).setup().get()
            settle(activity)
            show(activity, ++n)
            // The splash always leads on once its background initialization is done.
            next = if (activity is SplashActivity) waitForNext(60) else shadowOf(app).nextStartedActivity
        }
    }

    /** Unset maven properties arrive as "${...}". */
    private fun property(name: String) =
        System.getProperty(name)?.takeIf { it.isNotBlank() && !it.startsWith("\${") }

    /** Runs the main looper until the screen's text stops changing for 1.5 s (at most 20 s). */
    private fun settle(activity: Activity) {
        var last = ""
        var same = 0
        for (i in 0 until 200) {
            step()
            val text = visibleText(activity.window.decorView).joinToString("\n")
            same = if (text == last) same + 1 else 0
            last = text
            // Fifteen unchanged steps of 100 ms make the 1.5 s. peekNextStartedActivity leaves the
            // intent in place for the loop in start to take.
            if (same >= 15 || shadowOf(app).peekNextStartedActivity() != null) return
        }
    }

    private fun waitForNext(seconds: Int): Intent? {
        for (i in 0 until seconds * 10) {
            // nextStartedActivity removes the intent it returns, so each started activity is
            // followed once.
            shadowOf(app).nextStartedActivity?.let { return it }
            step()
        }
        return null
    }

    private fun step() {
        // Advances the paused looper by 100 ms of clock time, then sleeps in real time so
        // background threads can post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }

    private fun show(activity: Activity, n: Int) {
        val name = "$n-${activity.javaClass.simpleName}"
        println("== $name ==")
        visibleText(activity.window.decorView).forEach { println(it) }
        save(activity.window.decorView, name)
        // Only dialogs that are still showing and owned by this activity are printed and saved.
        ShadowDialog.getShownDialogs().filter { it.isShowing && it.ownerActivity == activity }
            .mapNotNull { it.window?.decorView }.forEach {
            println("== $name dialog ==")
            visibleText(it).forEach { line -> println(line) }
            save(it, "$name-dialog")
        }
    }

    private fun visibleText(view: View): List<String> = when {
        // Views clipped entirely out of the window fail getGlobalVisibleRect and add no text, so
        // off-screen list rows are left out.
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleText(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun save(view: View, name: String) {
        // A view that was never laid out has zero size, which createBitmap rejects, so such a view
        // is not saved.
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory; the quality argument is ignored because
        // PNG is lossless.
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved $file")
    }
}

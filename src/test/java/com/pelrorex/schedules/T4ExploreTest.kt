package com.pelrorex.schedules

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.activities.StatDetailActivity
import com.pelrorex.scores.football.schedule.chicago.bears.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class T4ExploreTest {
    fun tree(v: View, d: String = ""): String = d + v.javaClass.simpleName + " vis=" + v.isShown + " " + (if (v is android.widget.TextView) v.text else "") + "\n" +
        (if (v is ViewGroup) (0 until v.childCount).joinToString("") { tree(v.getChildAt(it), "$d  ") } else "")
    @Test
    fun explore() {
        val t0 = System.currentTimeMillis()
        val main = AppRun.launch(Intent("com.pelrorex.schedules.action.STATS"))
        println("T4 launch ms " + (System.currentTimeMillis() - t0))
        AppRun.idle(3000)
        println("T4 STATS " + AppRun.texts(main))
        main.findViewById<com.google.android.material.navigation.NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.drawer_games, 0)
        AppRun.idle(3000)
        val list = main.findViewById<RecyclerView>(R.id.gameList)
        println("T4 LIST " + (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) })
        println("T4 BANNER " + tree(main.findViewById(R.id.bannerAdView)))
        list.scrollToPosition(6); AppRun.idle(500)
        println("T4 LISTTREE " + tree(list))
        ShadowLog.getLogsForTag("Answers").forEach { println("T4 ANS " + it.msg) }
        val det = AppRun.start(StatDetailActivity::class.java, Intent(AppRun.app, StatDetailActivity::class.java).putExtra("cat", "Passing").putExtra("index", 2))
        AppRun.idle(3000)
        println("T4 DET " + AppRun.texts(det))
        println("T4 DBANNER " + tree(det.findViewById(R.id.bannerAdView)))
        ShadowLog.getLogsForTag("Answers").forEach { println("T4 ANS " + it.msg) }
    }
}

package com.pelrorex.schedules

import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.R
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.peristence.GameStore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class ZzProbeT2Test {
    fun go(n: String) {
        val t = System.currentTimeMillis()
        val main = AppRun.launch()
        println("PROBE $n launched in ${System.currentTimeMillis() - t}")
        val list = main.findViewById<RecyclerView>(R.id.gameList)
        fun rows() = (0 until list.childCount).map { AppRun.texts(list.getChildAt(it)) }
        println("PROBE $n toolbar " + AppRun.texts(main.findViewById(R.id.toolbarNavText)))
        rows().forEach { println("PROBE $n row $it") }
        println("PROBE $n store " + GameStore.gamesForWeek("Week 1").map { it.id } + Sports.weekFor(org.joda.time.LocalDate.now().minusDays(100)))
    }
    @Test fun a() = go("a")
    @Test fun b() = go("b")
}

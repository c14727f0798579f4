// Stand-in for the schedule API (not the real service): okhttp's MockWebServer on 127.0.0.1 answers
// /req/app, /req/live, /req/game, /req/standings, /req/stats and /req/news, each computed from the
// season in season.json beside this file and from the request. The file gives days as offsets from
// today ("day" + "at") or minutes from the load ("min"); they become dates when the season is loaded,
// so every run has past, live, today's and upcoming games. Line scores ("ls") give the scores.
package com.pelrorex.schedules.server

import com.squareup.moshi.Moshi
import java.io.File
import java.net.InetAddress
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

typealias Obj = Map<String, Any?>

object ScheduleServer {
    val server = MockWebServer()
    lateinit var season: Season
        private set

    /** Starts the server once, points ApiClient at it (property schedules.api.url) and returns its URL. */
    @Synchronized
    fun start(): String {
        if (!::season.isInitialized) {
            season = Season()
            server.setDispatcher(object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = season.answer(request)
            })
            server.start(InetAddress.getByName("127.0.0.1"), 0)
        }
        return "http://127.0.0.1:${server.port}/".also { System.setProperty("schedules.api.url", it) }
    }

    /** A fresh season from the file: the next app update sends all of it again. */
    fun reset() {
        season = Season()
    }
}

class Season(file: File = File("stubs/server/season.json")) {
    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val data = whole(json.fromJson(file.readText())) as Obj
    val loaded: LocalDateTime = LocalDateTime.now().withNano(0)
    private val today = loaded.toLocalDate()
    private val league = data.obj("league")
    val leagueId = league.int("id")
    private val teams = data.list<Obj>("teams")
    val games = data.list<Obj>("games").map { it.toMutableMap() }.toMutableList()
    private val changed = HashMap<Int, LocalDateTime>()
    private val removed = data.list<Number>("removed").associate { it.toInt() to loaded }.toMutableMap()

    /** Sets fields of a game (keys as in season.json); the next app update sends it. */
    @Synchronized
    fun changeGame(id: Int, vararg fields: Pair<String, Any?>) {
        games.first { it.int("id") == id }.putAll(fields)
        changed[id] = LocalDateTime.now()
    }

    /** Drops a game; the next app update lists it in "rg". */
    @Synchronized
    fun removeGame(id: Int) {
        games.removeAll { it.int("id") == id }
        removed[id] = LocalDateTime.now()
    }

    @Synchronized
    fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        val q = { name: String -> url.queryParameter(name) }
        // ApiClient sends these with every call.
        if (listOf("st", "t", "v").any { q(it) == null } || request.getHeader("s-d") == null ||
            request.getHeader("s-l") == null) return MockResponse().setResponseCode(400)
        val path = url.encodedPath()
        val body: Any? = when {
            path == "/req/game" -> games.find { "${it["id"]}" == q("g") }?.let { game(it, true) }
            q("l") != "$leagueId" -> null
            path == "/req/app" -> appUpdate(since(q("s")), q("st")!!, q("v")!!.toIntOrNull() ?: 0)
            path == "/req/live" -> records() + ("games" to games.filter { it["fblv"] != null }.map { game(it, false) })
            path == "/req/standings" -> records() + ("st" to standings())
            path == "/req/stats" -> data["stats"]
            path == "/req/news" -> news(q("i"))
            else -> null
        }
        return if (body == null) MockResponse().setResponseCode(404)
        else MockResponse().setHeader("Content-Type", "application/json").setBody(json.toJson(body))
    }

    private fun since(s: String?) =
        runCatching { LocalDateTime.parse(s, STAMP) }.getOrDefault(LocalDateTime.MIN)

    /** What changed since the client's last update ("dt" of that answer). */
    private fun appUpdate(since: LocalDateTime, store: String, version: Int): Obj {
        val all = since < loaded
        val sent = games.filter { all || it["fblv"] != null || (changed[it.int("id")] ?: loaded) > since }
        var out = records() + mapOf(
            "h" to data["h"], "p" to data["p"], "s" to season(), "su" to (version < data.obj("version").int(store, 0)),
            "games" to sent.map { game(it, false) }, "rg" to removed.filterValues { it > since }.keys.toList(),
            "pl" to data["polls"], "wf" to data["wf"], "ak" to data["ak"], "al" to data["al"])
        if (all) out = out + mapOf(
            "leagues" to listOf(league + listOf("pre", "reg", "psts", "pste").associateWith { "${day(league[it])}" } +
                    ("s" to season())),
            "teams" to teams.map { it + mapOf("lid" to leagueId, "rec" to record(it.int("id"))) })
        if (sent.isNotEmpty()) out = out + ("st" to standings())
        return out
    }

    private fun records() = mapOf("dt" to LocalDateTime.now().format(STAMP),
        "rs" to teams.associate { "${it["id"]}" to record(it.int("id")) })

    private fun season() = "${day(league["reg"]).year}"

    private fun day(offset: Any?): LocalDate = today.plusDays((offset as Number).toLong())

    private fun start(g: Obj): LocalDateTime = (g["min"] as Number?)?.let { loaded.plusMinutes(it.toLong()) }
        ?: day(g["day"]).atTime(LocalTime.parse(g["at"] as String))

    private fun game(g: Obj, detail: Boolean): Obj {
        @Suppress("UNCHECKED_CAST")
        val line = (g["ls"] as List<List<Number>>?)?.map { side -> side.map { it.toInt() } }
        val live = g["fblv"] != null
        val at = start(g)
        val out = g.filterKeys { it !in setOf("day", "at", "min", "ls", "pl") }.toMutableMap()
        val week = ChronoUnit.DAYS.between(day(league[if (g["gt"] == "pre") "pre" else "reg"]), at.toLocalDate()) / 7 + 1
        out["lid"] = leagueId
        out["gst"] = at.atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        out["wk"] = g["wk"] ?: (if (g["gt"] == "pre") "Preseason Week $week" else "Week $week")
        out["st"] = g["st"] ?: if (line != null && !live) "completed" else "scheduled"
        if (line != null) {
            out["as"] = line[0].sum()
            out["hs"] = line[1].sum()
            if (live) out["cp"] = line[0].size
            else if (out["st"] == "completed") out["stk"] = if (line[0].size > 4) "final_ot" else "final"
        }
        out["ad"] = listOfNotNull("b".takeIf { line != null }, "p".takeIf { g["pl"] != null }, "m".takeIf { line == null })
        if (detail) {
            if (line != null) out["bx"] = mapOf("ls" to linescore(g, line))
            else out["pre"] = mapOf("m" to matchup(g))
            out["pl"] = g["pl"]
        }
        return out
    }

    /** Label column, one column per period ("OT" after the 4th), then the bold total. */
    private fun linescore(g: Obj, line: List<List<Int>>) =
        listOf(mapOf("l" to "", "v" to listOf(team(g.int("aid"))["sn"], team(g.int("hid"))["sn"]), "rt" to "l")) +
            line[0].indices.map { mapOf("l" to (if (it < 4) "${it + 1}" else "OT"), "v" to listOf("${line[0][it]}", "${line[1][it]}")) } +
            mapOf("l" to "T", "v" to listOf("${line[0].sum()}", "${line[1].sum()}"), "rt" to "s")

    /** The two teams' season so far, side by side (away, home). */
    private fun matchup(g: Obj): List<Obj> {
        val a = tally(g.int("aid"))
        val h = tally(g.int("hid"))
        fun row(label: String, away: Double, home: Double, text: String, lowerIsBetter: Boolean = false) = mapOf(
            "l" to label, "v" to listOf(text.format(away), text.format(home)),
            "ha" to (if (away == home) null else (home > away) != lowerIsBetter),
            "p" to if (away + home == 0.0) listOf(0.5, 0.5) else listOf(away / (away + home), home / (away + home)))
        return listOf(
            mapOf("l" to "Season", "v" to listOf(team(g.int("aid"))["sn"], team(g.int("hid"))["sn"]), "rt" to "h"),
            row("Record", a.pct, h.pct, "%.3f").plus("v" to listOf(record(g.int("aid")), record(g.int("hid")))),
            row("Points per game", a.pf / a.n, h.pf / h.n, "%.1f"),
            row("Points allowed per game", a.pa / a.n, h.pa / h.n, "%.1f", lowerIsBetter = true))
    }

    private class Tally(var w: Int = 0, var l: Int = 0, var t: Int = 0, var pf: Double = 0.0, var pa: Double = 0.0) {
        val n get() = maxOf(w + l + t, 1).toDouble()
        val pct get() = (w + t / 2.0) / n
    }

    /** A team's regular-season results from the final scores. */
    private fun tally(teamId: Int) = Tally().apply {
        games.map { game(it, false) }.filter { it["st"] == "completed" && it["gt"] != "pre" }.forEach {
            val home = it.int("hid") == teamId
            if (!home && it.int("aid") != teamId) return@forEach
            val (us, them) = if (home) it.int("hs") to it.int("as") else it.int("as") to it.int("hs")
            pf += us
            pa += them
            if (us > them) w++ else if (us < them) l++ else t++
        }
    }

    private fun record(teamId: Int) = tally(teamId).run { if (t > 0) "$w-$l-$t" else "$w-$l" }

    /** Division tables, then conference tables with the top half seeded. */
    private fun standings(): List<Obj> {
        val columns = listOf("W", "L", "T", "PCT", "PF", "PA")
        fun rows(header: String, conference: Any?, ids: List<Int>, ranked: Boolean): List<Obj> =
            listOf(mapOf("v" to listOf(header) + columns, "c" to conference)) +
                ids.map { it to tally(it) }.sortedWith(compareBy({ -it.second.pct }, { it.second.pa - it.second.pf }))
                    .mapIndexed { i, (id, r) ->
                        mapOf("t" to id, "c" to conference, "rk" to (i + 1).takeIf { ranked && i < ids.size / 2 },
                            "v" to listOf("${r.w}", "${r.l}", "${r.t}", "%.3f".format(r.pct), "${r.pf.toInt()}", "${r.pa.toInt()}"))
                    }
        fun idsWhere(key: String, id: Any?) = teams.filter { it[key] == id }.map { it.int("id") }
        return listOf(
            mapOf("n" to "Division", "hr" to false, "r" to data.list<Obj>("divisions").flatMap {
                rows(it["n"] as String, it["cid"], idsWhere("did", it["id"]), false)
            }),
            mapOf("n" to "Conference", "hr" to true, "r" to data.list<Obj>("conferences").flatMap {
                rows(it["sn"] as String, it["id"], idsWhere("cid", it["id"]), true)
            }))
    }

    /** "team": the items of the team whose id or short name is i; "league": the league's items. */
    private fun news(i: String?): Obj {
        val team = teams.find { "${it["id"]}" == i || it["sn"] == i?.uppercase() }?.get("id")
        val items = data.list<Obj>("news")
        return mapOf("team" to items.filter { team != null && it["team"] == team }.map { it - "team" },
            "league" to items.filter { it["team"] == null }.map { it - "team" })
    }

    private fun team(id: Int) = teams.first { it.int("id") == id }

    companion object {
        private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        /** Moshi reads every number as a Double; whole ones become Longs so they are written as integers. */
        private fun whole(x: Any?): Any? = when (x) {
            is Double -> if (x % 1.0 == 0.0) x.toLong() else x
            is Map<*, *> -> x.mapValues { whole(it.value) }
            is List<*> -> x.map(::whole)
            else -> x
        }

        private fun Obj.int(key: String, default: Int? = null) = (this[key] as Number?)?.toInt() ?: default!!
        private fun Obj.obj(key: String) = this[key] as Obj

        @Suppress("UNCHECKED_CAST")
        private fun <T> Obj.list(key: String) = (this[key] as List<T>?).orEmpty()
    }
}

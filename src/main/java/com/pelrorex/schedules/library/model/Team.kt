/*
 * A team as decoded from JSON, with derived names, its colour as an int, favourite and bye-week
 * checks, a per-game record and logo drawables. Several properties are recomputed on every access:
 * isFavorite asks TeamFavorites, byeWeek queries GameStore for all the team's games, and the logos
 * resolve a drawable resource by name through SportsApp.instance. id is the key that GameStore,
 * TeamFavorites and the alarm id all use.
 */
package com.pelrorex.schedules.library.model

import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.peristence.GameStore
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every parameter has a default, because TeamJsonAdapter builds on Team().copy(...).
 */
@JsonClass(generateAdapter = true)
data class Team(@Json(name = "id") val id: Int = 0,
                @Json(name = "lid") val leagueId: Int = 0,
                @Json(name = "cid") val conferenceId: Int = 0,
                @Json(name = "did") val divisionId: Int = 0,
                @Json(name = "sn") val shortName: String = "",
                @Json(name = "un") val uniqueName: String = "",
                @Json(name = "n") val name: String = "",
                @Json(name = "nn") val nickname: String = "",
                @Json(name = "l") val location: String = "",
                @Json(name = "c") val color: String = "",
                @Json(name = "t") val temporary: Int = 0,
                @Json(name = "tu") val ticketUrl: String? = null,
                @Json(name = "rec") val record: String = "",
                @Json(name = "srec") val seriesRecords: Map<String, String>? = null) : Alarmable {

    // Five characters before the id, as Alarm.alarmableFromId expects.
    override val alarmId: String
        get() = "team_$id"

    /**
     * e.g. location "Chicago" and name "Bears" give "Chicago Bears".
     */
    val fullName: String
        get() = "$location $name"

    /**
     * The same two parts on separate lines, for layouts that wrap the name.
     */
    val fullNameBreak: String
        get() = "$location\n$name"

    val nameModified: String
        get() = name

    /**
     * color may come with or without the leading "#", so "C83803" and "#C83803" give the same int;
     * it must be a hex string that Color.parseColor accepts.
     */
    val colorInt: Int
        get() = Color.parseColor(if (color.startsWith("#")) color else "#$color")

    /**
     * Only the value 1 marks a team as temporary; 0 and any other value read as false.
     */
    val isTemporary: Boolean
        get() = temporary == 1

    /**
     * Asked of TeamFavorites on every access, so it follows changes without rebuilding the Team.
     */
    val isFavorite: Boolean
        get() = TeamFavorites.isFavorite(id)

    // The first regular-season week number with no game before the team's last week; 0 when none.
    val byeWeek: Int
        get() {
            // Only labels of the form "Week N" count; playoff games and labels that do not parse
            // are dropped.
            val weeks = GameStore.gamesForTeam(this).filter { it.isRegularSeason }
                .mapNotNull { it.week?.removePrefix("Week ")?.toIntOrNull() }
            // e.g. weeks [1, 2, 4, 5] give the range 1..5, and 3 is the first week missing, so the
            // bye is 3; with no weeks the range is empty and the result is 0.
            return (1..(weeks.maxOrNull() ?: 0)).firstOrNull { it !in weeks } ?: 0
        }

    /**
     * When the game belongs to a series and seriesRecords has an entry for it, that record is
     * used; otherwise the overall record.
     */
    fun getRecordForGame(game: Game): String =
        game.gameSeries?.let { seriesRecords?.get(it) } ?: record

    // The logo is the drawable resource named by uniqueName; null when the app has none.
    val logoDrawable: Drawable?
        get() = drawableNamed(uniqueName)

    /**
     * With large true it tries "<uniqueName>_large" first and falls back to the normal logo when
     * that resource is missing.
     */
    fun logoDrawable(large: Boolean): Drawable? =
        (if (large) drawableNamed("${uniqueName}_large") else null) ?: logoDrawable

    /**
     * Sets square bounds of sizePx on the drawable it returns, for code that draws a Drawable by
     * its bounds; a missing logo gives null.
     */
    fun logoDrawableWithSize(sizePx: Int): Drawable? =
        logoDrawable?.apply { setBounds(0, 0, sizePx, sizePx) }

    private fun drawableNamed(name: String): Drawable? {
        val context = SportsApp.instance
        // An empty uniqueName short-circuits to 0 without a lookup; getIdentifier also returns 0
        // when no drawable has that name.
        val res = if (name.isEmpty()) 0 else context.resources.getIdentifier(name, "drawable", context.packageName)
        // 0 means no resource, so the caller gets null rather than an exception.
        return if (res == 0) null else ContextCompat.getDrawable(context, res)
    }
}

/*
 * Lists the selectable color themes and turns each one into a color int, a translucent highlight
 * and a display label. The fixed themes read color and string resources. The default theme follows
 * the favorite team and falls back to blue and a default label when no favorite team is set.
 */
package com.pelrorex.schedules.library.model

import androidx.core.content.ContextCompat
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.utils.DisplayUtil
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.chicago.bears.R

import androidx.core.graphics.ColorUtils

enum class Theme {
    black,
    red,
    green,
    orange,
    brown,
    pink,
    purple,
    teal,
    gold,
    blue,
    default;

    private val colorRes: Int
        get() = when (this) {
            black -> R.color.theme_black
            red -> R.color.theme_red
            blue -> R.color.theme_blue
            green -> R.color.theme_green
            orange -> R.color.theme_orange
            brown -> R.color.theme_brown
            pink -> R.color.theme_pink
            purple -> R.color.theme_purple
            teal -> R.color.theme_teal
            gold -> R.color.theme_gold
            // The default theme has no resource. The color property handles it before reading
            // colorRes, so this 0 is never passed to getColor.
            default -> {
                0
            }

        }

    /**
     * Replaces only the alpha channel of color and keeps its RGB, with the alpha derived from
     * percent by DisplayUtil.
     */
    fun colorWithAlpha(percent: Int): Int {
        return ColorUtils.setAlphaComponent(color, DisplayUtil.percentToAlpha(percent))
    }

    val color: Int
        get() = when (this) {
            default -> Sports.getFavoriteTeam()?.let { team ->
                team.colorInt
            } ?: ContextCompat.getColor(SportsApp.instance, R.color.theme_blue)

            else -> ContextCompat.getColor(SportsApp.instance, colorRes)

        }

    /**
     * Light themes, pink and gold, get a slightly stronger highlight: 15 percent against 10.
     */
    val colorHighlight: Int
        get() = colorWithAlpha(if (isLight) 15 else 10)

    val label: String
        get() = when (this) {
            black -> Util.getString(R.string.black)
            red -> Util.getString(R.string.red)
            blue -> Util.getString(R.string.blue)
            green -> Util.getString(R.string.green)
            orange -> Util.getString(R.string.orange)
            brown -> Util.getString(R.string.brown)
            pink -> Util.getString(R.string.pink)
            purple -> Util.getString(R.string.purple)
            teal -> Util.getString(R.string.teal)
            gold -> Util.getString(R.string.gold)
            default -> Sports.getFavoriteTeam()?.name ?: Util.getString(R.string.color_default)
        }

    val isLight: Boolean
        get () = (this == pink) || (this == gold)
}

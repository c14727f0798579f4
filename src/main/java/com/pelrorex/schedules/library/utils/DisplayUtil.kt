/*
 * Converts dp values to pixels and percentages to 0–255 alpha, using display metrics captured
 * once.
 */
package com.pelrorex.schedules.library.utils

import com.pelrorex.schedules.library.SportsApp
import kotlin.math.roundToInt

object DisplayUtil {

    val density: Float
    val screenWidth: Int

    /**
     * Runs once on first use of the object, so SportsApp.instance must already exist, and later
     * metric changes are not seen.
     */
    init {
        val context = SportsApp.instance
        val displayMetrics = context.resources.displayMetrics

        density = displayMetrics.density
        screenWidth = displayMetrics.widthPixels
    }

    fun dpToPx(dps: Int): Int {

        return (dps * density).roundToInt()
    }

    fun percentToAlpha(percent: Int): Int {

        // 50 percent gives 127.5, which rounds to 128.
        return (percent * 255f / 100f).roundToInt()
    }

    fun dpToPxRounded(f: Float): Int {

        return (f * density).roundToInt()
    }

    fun dpToPxFloat(f: Float): Float {

        return f * density
    }

    fun dpToPxFloatFromInt(dps: Int): Float {

        return dps * density
    }

    val Int.toPx: Int get() = dpToPx(this)
    val Int.toPxFloat: Float get() = dpToPxFloatFromInt(this)
}

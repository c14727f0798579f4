package com.pelrorex.schedules.library.extensions

object QuarterText {

    /**
     * 1 -> "1st" ... 4 -> "4th"; later periods are overtimes: 5 -> "OT", 6 -> "2OT".
     */
    fun format(quarter: Int): String = when (quarter) {
        // E.g. 7 gives "3OT"; zero and negative periods give "".
        1 -> "1st"
        2 -> "2nd"
        3 -> "3rd"
        4 -> "4th"
        5 -> "OT"
        else -> if (quarter > 5) "${quarter - 4}OT" else ""
    }
}

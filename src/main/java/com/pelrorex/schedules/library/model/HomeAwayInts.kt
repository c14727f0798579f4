/*
 * Pairs an away and a home integer, with away listed first.
 */
package com.pelrorex.schedules.library.model

data class HomeAwayInts(
    val away: Int,
    val home: Int,
)

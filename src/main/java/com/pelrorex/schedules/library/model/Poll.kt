package com.pelrorex.schedules.library.model

/**
 * key is the poll's key in the app update's "pl" map.
 */
enum class Poll(val key: String, val label: String) {
    /**
     * GameStore uses CFP when the rankings have it, and AP otherwise.
     */
    AP("ap", "AP Top 25"),
    CFP("cfp", "CFP Rankings")
}

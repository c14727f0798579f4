package com.pelrorex.schedules.library.model

/**
 * A college-division GameFilter stores the ordinal; the conference table stores the name.
 */
enum class CollegeDivision(val label: String) {
    /**
     * Keep this order. GameStore indexes values() by a saved filter's ordinal.
     */
    FBS("FBS"),
    FCS("FCS")
}

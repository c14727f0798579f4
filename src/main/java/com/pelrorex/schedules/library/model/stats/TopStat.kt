package com.pelrorex.schedules.library.model.stats

import com.pelrorex.schedules.library.ui.stats.SingleStatTable

/**
 * One leader of the column statIndex of row's category, or with header true the column's title.
 */
class TopStat(val row: StatRow, val statIndex: Int, val rank: Int, private val header: Boolean = false) :
    SingleStatTable.StatItem {
    /**
     * StatsData gives header entries rank 0 and leaders ranks from 1.
     */
    override fun isHeader() = header
}

package com.pelrorex.schedules.library.ui.stats

import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.pelrorex.schedules.library.model.stats.StatItem

/**
 * A player's row in MultiStatsList.
 */
class MultiStatRowItem(val statItem: StatItem)

/**
 * The column labels of MultiStatsList; the first label names the list, the rest the stat columns.
 */
class MultiStatHeaderItem(val labels: List<String>) : StickyHeader

package com.pelrorex.schedules.library.ui.common

/**
 * Marks the row views of the stats tables.
 */
interface StatsRowView

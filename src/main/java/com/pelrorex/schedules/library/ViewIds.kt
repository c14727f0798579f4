package com.pelrorex.schedules.library

import com.pelrorex.scores.football.schedule.chicago.bears.R

/**
 * View ids as the code names them: the app's generated ids.
 */
typealias ViewIds = R.id

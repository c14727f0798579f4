/*
 * Baseball's live block, adding nothing to the ticker and status line of LiveStatus.
 */
package com.pelrorex.schedules.library.model.baseball

import com.pelrorex.schedules.library.model.LiveStatus
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class BaseballLiveStatus : LiveStatus()

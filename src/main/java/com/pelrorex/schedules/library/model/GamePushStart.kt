/*
 * Start-of-game push topics, each paired with a lead time in minutes.
 */
package com.pelrorex.schedules.library.model

enum class GamePushStart(override val pushKey: String, val minutes: Int) : GamePush {
    Start0(pushKey = "game_start_0_", minutes = 0),
    Start10(pushKey = "game_start_10_", minutes = 10),
    Start30(pushKey = "game_start_30_", minutes = 30),
    Start60(pushKey = "game_start_60_", minutes = 60);

    companion object {
        /**
         * Any minute value without a matching constant, such as 15, falls back to Start10.
         */
        fun forMinutes(minutes: Int) =
            values().find { it.minutes == minutes } ?: Start10
    }
}

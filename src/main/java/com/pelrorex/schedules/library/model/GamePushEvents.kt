/*
 * Lists game event push topics; each prefix joins a game id through GamePush.key, so Score.key(7)
 * gives "game_scores_7".
 */
package com.pelrorex.schedules.library.model

enum class GamePushEvents(override val pushKey: String) : GamePush {
    Score(pushKey = "game_scores_"),
    End(pushKey = "game_end_"),
    Period(pushKey = "game_period_"),
    Overtime(pushKey = "game_ot_"),
    Close(pushKey = "game_close_"),
    LeadChange(pushKey = "game_lead_"),
    RedZone(pushKey = "game_redzone_")
}

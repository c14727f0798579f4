/*
 * Builds a per-game push key by appending the game id to pushKey.
 */
package com.pelrorex.schedules.library.model

interface GamePush {
    val pushKey: String

    fun key(gameId: Int) = pushKey + gameId
}

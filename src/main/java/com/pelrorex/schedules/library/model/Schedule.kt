package com.pelrorex.schedules.library.model

/**
 * The bundled season in res/raw/league.json that Initialization seeds the stores from.
 */
data class Schedule(
    val league: League,
    val conferences: List<Conference> = emptyList(),
    val divisions: List<Division> = emptyList(),
    val teams: List<Team> = emptyList(),
    val games: List<Game> = emptyList()
)

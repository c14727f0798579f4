/*
 * Holds the AP and CFP ranking lists, with helpers that build them from a key map, pick a list by
 * Poll, find a team's rank and join team ids.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Polls(
    val ap: List<Rank>? = null,
    val cfp: List<Rank>? = null
) {

    companion object {
        fun parse(pollMap: Map<String, List<Rank>>): Polls {
            return Polls(
                ap = pollMap[Poll.AP.key],
                cfp = pollMap[Poll.CFP.key]
            )
        }
    }

    fun getFor(poll: Poll): List<Rank>? = when (poll) {
        Poll.AP -> ap
        Poll.CFP -> cfp
    }

    /**
     * Searches only the AP list, and gives null when the team is unranked there or ap is null.
     */
    fun rankFor(team: Team): Int? {
        return ap?.firstOrNull { it.teamId == team.id }?.rank
    }

    fun getAllPollIdsToString(): String? {
        return ap?.takeIf { it.isNotEmpty() }?.map { it.teamId }?.joinToString(",")
    }

    fun getHasCFP(): Boolean {
        return !(cfp == null || cfp.isEmpty())
    }

}

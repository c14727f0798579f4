/*
 * Builds the single Moshi instance used for the app's JSON, with custom adapters for dates and
 * home/away values ahead of reflective Kotlin support. Adapters for the core league, team and game
 * models are created once, when the object initializes.
 */
package com.pelrorex.schedules.library.utils

import com.pelrorex.schedules.library.model.Conference
import com.pelrorex.schedules.library.model.Division
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.League
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.model.serializer.DateTimeAdapter
import com.pelrorex.schedules.library.model.serializer.HomeAwayAdapter
import com.pelrorex.schedules.library.model.serializer.HomeAwayIntsAdapter
import com.pelrorex.schedules.library.model.serializer.HomeAwayPercentsAdapter
import com.pelrorex.schedules.library.model.serializer.LocalDateAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object JsonAdapters {

    val moshi: Moshi
    val gameAdapter: JsonAdapter<Game>
    val teamAdapter: JsonAdapter<Team>
    val leagueAdapter: JsonAdapter<League>
    val conferenceAdapter: JsonAdapter<Conference>
    val divisionAdapter: JsonAdapter<Division>

    init {
        // Moshi consults factories in the order they are added, so these take precedence over
        // anything added after them.
        val builder = Moshi.Builder()
        builder.add(LocalDateAdapter())
        builder.add(DateTimeAdapter())
        builder.add(HomeAwayAdapter())
        builder.add(HomeAwayIntsAdapter())
        builder.add(HomeAwayPercentsAdapter())
        // Last, so the registered and hand-written adapters win; it reads the other Kotlin models.
        builder.add(KotlinJsonAdapterFactory())

        moshi = builder.build()
        // Created eagerly, so a model Moshi cannot adapt fails on first access to this object
        // rather than at first parse.
        gameAdapter = moshi.adapter(Game::class.java)
        teamAdapter = moshi.adapter(Team::class.java)
        leagueAdapter = moshi.adapter(League::class.java)
        conferenceAdapter = moshi.adapter(Conference::class.java)
        divisionAdapter = moshi.adapter(Division::class.java)
    }
}

package com.pelrorex.schedules.library.network

import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.network.responses.AppUpdateResponse
import com.pelrorex.schedules.library.network.responses.LiveUpdateResponse
import com.pelrorex.schedules.library.network.responses.NewsResponse
import com.pelrorex.schedules.library.network.responses.StandingsResponse
import com.pelrorex.schedules.library.network.responses.StatsData
import retrofit2.Response
import retrofit2.w.d_2
import retrofit2.w.p

/**
 * Each call returns a Retrofit Response, so callers see HTTP errors through the status code rather
 * than an exception.
 */
interface ApiService {
    /**
     * A null game id is left out of the query, not sent as an empty value.
     */
    @d_2("/req/game")
    suspend fun getGame(@p("g") gameId: Int?): Response<Game>

    @d_2("/req/stats")
    suspend fun getStats(@p("l") leagueId: Int?): Response<StatsData>

    @d_2("/req/live")
    suspend fun getLiveUpdate(@p("l") leagueId: Int?): Response<LiveUpdateResponse>

    @d_2("/req/app")
    suspend fun getAppUpdate(@p("l") leagueId: Int?,
                             @p("s") season: String): Response<AppUpdateResponse>

    @d_2("/req/standings")
    suspend fun getStandings(@p("l") leagueId: Int?): Response<StandingsResponse>

    @d_2("/req/news")
    suspend fun getNews(@p("l") leagueId: Int?, @p("i") id: String): Response<NewsResponse>
}

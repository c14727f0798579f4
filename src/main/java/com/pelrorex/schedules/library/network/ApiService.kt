/*
 * Retrofit endpoint definitions, each a suspend GET whose query parameters use short names.
 * Returning Response keeps non-2xx results as values instead of exceptions. Because every path
 * starts with a slash, it resolves from the root of the base URL's host.
 */
package com.pelrorex.schedules.library.network

import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.network.responses.AppUpdateResponse
import com.pelrorex.schedules.library.network.responses.LiveUpdateResponse
import com.pelrorex.schedules.library.network.responses.NewsResponse
import com.pelrorex.schedules.library.network.responses.StandingsResponse
import com.pelrorex.schedules.library.network.responses.StatsData
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {
    /**
     * Retrofit leaves a query parameter out entirely when its value is null. For example,
     * getGame(null) requests /req/game with no g.
     */
    @GET("/req/game")
    suspend fun getGame(@Query("g") gameId: Int?): Response<Game>

    @GET("/req/stats")
    suspend fun getStats(@Query("l") leagueId: Int?): Response<StatsData>

    @GET("/req/live")
    suspend fun getLiveUpdate(@Query("l") leagueId: Int?): Response<LiveUpdateResponse>

    /**
     * season is non-null, so s is always sent, even when it is empty.
     */
    @GET("/req/app")
    suspend fun getAppUpdate(@Query("l") leagueId: Int?,
                             @Query("s") season: String): Response<AppUpdateResponse>

    @GET("/req/standings")
    suspend fun getStandings(@Query("l") leagueId: Int?): Response<StandingsResponse>

    @GET("/req/news")
    suspend fun getNews(@Query("l") leagueId: Int?, @Query("i") id: String): Response<NewsResponse>
}

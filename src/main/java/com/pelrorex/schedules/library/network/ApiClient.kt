/*
 * Builds one Retrofit service on an OkHttp client when the object is first used, and exposes
 * suspend wrappers that fill in the league id from Sports.current at call time. Requests pass
 * through the interceptors in the order added: the debug logger if present, then
 * RequestParamsInterceptor, which adds headers and query parameters, then
 * FailedResponseInterceptor, which reports non-2xx responses. Callers get Retrofit Response
 * objects and must check the status themselves.
 */
package com.pelrorex.schedules.library.network

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.utils.JsonAdapters
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.schedules.library.utils.Util
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiClient {
    private val service: ApiService

    init {
        val clientBuilder = OkHttpClient.Builder()
        // The logger is added before RequestParamsInterceptor, so it logs the request before the
        // extra headers and parameters are added. Outside verbose mode its level is NONE, so it
        // logs nothing.
        if (Util.app.isDebug) {
            clientBuilder.interceptors().add(HttpLoggingInterceptor().setLevel(if (Util.app.isVerbose)
                HttpLoggingInterceptor.Level.HEADERS else HttpLoggingInterceptor.Level.NONE))
        }
        clientBuilder.interceptors().add(RequestParamsInterceptor)
        clientBuilder.interceptors().add(FailedResponseInterceptor)
        clientBuilder.connectTimeout(15L, TimeUnit.SECONDS)
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS)
        clientBuilder.writeTimeout(30L, TimeUnit.SECONDS)

        // The base URL can be replaced through the schedules.api.url system property. The default
        // is used only when that property is unset.
        service = Retrofit.Builder()
            .addConverterFactory(MoshiConverterFactory.create(JsonAdapters.moshi))
            .baseUrl(System.getProperty("schedules.api.url", "https://api.fixtures.example"))
            .client(clientBuilder.build())
            .build()
            .create(ApiService::class.java)
    }

    suspend fun getGame(id: Int) = service.getGame(id)

    /**
     * Sports.current is read on each call, so switching sport changes the league of later requests
     * without rebuilding the service.
     */
    suspend fun getStats() = service.getStats(leagueId = Sports.current.leagueId)

    suspend fun getLiveUpdate() = service.getLiveUpdate(leagueId = Sports.current.leagueId)

    suspend fun getAppUpdate() = service.getAppUpdate(
        leagueId = Sports.current.leagueId, season = Settings.get.updatedSince)

    suspend fun getStandings() = service.getStandings(leagueId = Sports.current.leagueId)

    suspend fun getNews(id: String) = service.getNews(leagueId = Sports.current.leagueId, id = id)

    private object RequestParamsInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()

            // This runs before each request is sent. Its result is not checked here, so the
            // request goes ahead unless the call throws.
            NetworkErrorReporter.checkConnectionOrNotify()

            // The time is sent in UTC, as its literal 'Z' suffix says.
            val headers = request.headers().newBuilder()
                .add("s-d", DateTime.now(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss'Z"))
                .add("s-l", Util.app.locale)
                .build()

            // addQueryParameter appends, so parameters Retrofit already set stay. For example,
            // /req/stats?l=3 becomes /req/stats?l=3&st=google&t=<teamTag>&v=<versionCode>.
            val params = request.url().newBuilder()
                .addQueryParameter("st", "google")
                .addQueryParameter("t", Sports.current.teamTag)
                .addQueryParameter("v", Util.app.versionCode.toString())
                .build()

            // headers() replaces the request's header set, which is safe because the rebuilt set
            // started from the original headers.
            return chain.proceed(request.newBuilder()
                .headers(headers)
                .url(params)
                .build())
        }
    }

    private object FailedResponseInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalResponse = chain.proceed(chain.request())
            // isSuccessful is false for any code outside 200 to 299. Transport failures throw from
            // proceed and never reach this check. The response is returned unchanged either way.
            if (!originalResponse.isSuccessful) {
                NetworkErrorReporter.maybeNotifyNoServer()
            }

            return originalResponse
        }
    }
}

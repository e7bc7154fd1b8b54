/*
 * Declares the Retrofit endpoints for venues, buildings, places and routing, plus enqueueOnMain,
 * which the service classes use to run a call asynchronously and get a body, code and message on
 * the main thread. instance builds the Retrofit service once, on first use, so BramerelMapContext
 * must already hold a context at that point. bbox formats coordinates in the server's
 * longitude-first order.
 */
package com.bramerel.map.mapxusmap.services

import android.os.Handler
import android.os.Looper
import com.bramerel.map.mapxusmap.HttpClientFactory
import com.bramerel.map.mapxusmap.R
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningParam
import com.bramerel.map.mapxusmap.api.services.model.planning.RouteResponseDto
import com.bramerel.map.mapxusmap.services.model.ErrorBody
import com.bramerel.map.mapxusmap.services.model.IndoorBuildingDataResult
import com.bramerel.map.mapxusmap.services.model.MapServerResult
import com.bramerel.map.mapxusmap.services.model.PoiInfoDataResult
import com.bramerel.map.mapxusmap.services.model.VenueDataResult
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The map data and route planning services (base URL `R.string.map_data_server`); requests carry
 * the SDK version and the licence token ([HttpClientFactory]). A bbox is
 * "minLon,minLat,maxLon,maxLat"; offset is the page size and page counts from 1.
 */
internal interface MapServiceApi {

    @GET("map/v1/venues")
    fun getVenues(@Query("bbox") bbox: String): Call<MapServerResult<VenueDataResult>>

    @GET("map/v1/buildings")
    fun getBuildings(@Query("bbox") bbox: String): Call<MapServerResult<IndoorBuildingDataResult>>

    @GET("map/v1/pois")
    fun getPois(
        @Query("bbox") bbox: String?,
        @Query("keyword") keyword: String?,
        @Query("offset") offset: Int,
        @Query("page") page: Int
    ): Call<MapServerResult<PoiInfoDataResult>>

    /**
     * The Gson converter serialises the param to the JSON request body, using its property names
     * as keys.
     */
    @POST("map/v1/route")
    fun route(@Body param: RoutePlanningParam): Call<RouteResponseDto>

    companion object {
        /**
         * Given when the request did not get an answer (no connection, cancelled without a token).
         */
        const val NO_ANSWER = -1

        // by lazy synchronises the first access by default, so concurrent first calls share one
        // service.
        val instance: MapServiceApi by lazy {
            Retrofit.Builder()
                .client(HttpClientFactory.createHttpClient(false))
                .baseUrl(BramerelMapContext.getContext().getString(R.string.map_data_server))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MapServiceApi::class.java)
        }

        // Example: bbox(22.0, 114.0, 22.5, 114.5) gives "114.0,22.0,114.5,22.5".
        fun bbox(minLat: Double, minLon: Double, maxLat: Double, maxLon: Double) = "$minLon,$minLat,$maxLon,$maxLat"
    }
}

/**
 * Sends the request and hands the answer to [onDone] on the main thread: the body, or null with
 * the error's code and message (the server's [ErrorBody], else the HTTP status; [MapServiceApi.NO_ANSWER]
 * when no answer came).
 */
internal fun <T> Call<T>.enqueueOnMain(onDone: (body: T?, code: Int, message: String?) -> Unit) {
    // The Handler is bound to the main looper, so onDone runs on the main thread no matter which
    // thread started the call.
    val main = Handler(Looper.getMainLooper())
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            // A successful response with no body goes down the error path, so onDone never gets a
            // null body with code 0. Such a response has no error body either, so it reports its
            // HTTP status, for example 204.
            if (response.isSuccessful && body != null) {
                main.post { onDone(body, 0, null) }
                // The return stops the error handling below from posting a second callback.
                return
            }
            // Parsing an error body that is not valid JSON throws; the exception is caught and the
            // HTTP status and reason phrase are used instead.
            val error = try {
                Gson().fromJson(response.errorBody()?.string(), ErrorBody::class.java)
            } catch (e: Exception) {
                null
            }
            main.post { onDone(null, error?.code ?: response.code(), error?.message ?: response.message()) }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // t.message can be null, and t.toString() then supplies at least the exception class
            // name.
            main.post { onDone(null, MapServiceApi.NO_ANSWER, t.message ?: t.toString()) }
        }
    })
}

/*
 * Retrofit calls for POI search, lookup by ids and the category tree, each wrapped in
 * MapServerResult. Retrofit leaves out any @Query parameter whose value is null, so getPoi sends
 * only the filters it is given.
 */
package com.bramerel.dropin.core.data.remote.api

import com.bramerel.dropin.core.data.remote.model.CategoryTreeResult
import com.bramerel.dropin.core.data.remote.model.MapServerResult
import com.bramerel.dropin.core.data.remote.model.RichPoiResult
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * POIs of the map data server. offset is the page size, page counts from 1; center is "lon,lat"
 * and radius metres; bbox is "minLon,minLat,maxLon,maxLat".
 */
interface PoiRemoteApi {

    /**
     * category and keyword are non-null, so they are always sent; an empty string goes out as, for
     * example, "category=".
     */
    @GET("bms/api/v3/pois")
    suspend fun getPoi(
        @Query("category") category: String,
        @Query("keyword") keyword: String,
        @Query("venueId") venueId: String? = null,
        @Query("buildingId") buildingId: String? = null,
        @Query("center") center: String? = null,
        @Query("radius") radius: String? = null,
        @Query("bbox") bbox: String? = null,
        @Query("offset") offset: Int,
        @Query("page") page: Int,
    ): MapServerResult<RichPoiResult>

    /**
     * [ids] are comma-joined.
     */
    @GET("bms/api/v4/pois")
    suspend fun getPoiByIds(@Query("ids") ids: String): MapServerResult<RichPoiResult>

    /**
     * The categories, each with its title per language and its child categories.
     */
    @GET("bms/api/v1/categories/tree")
    suspend fun getCategoryTree(): MapServerResult<List<CategoryTreeResult>>
}

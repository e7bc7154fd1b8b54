/*
 * Declares POI access in three shapes: plain lists, lists paired with a total for paging, and
 * lookups by id wrapped in Result. Two bound searches return the map SDK's PoiInfo and PoiResult
 * rather than the drop-in Poi. They also take page before pageCapacity, while the other methods
 * take offset before page.
 */
package com.bramerel.dropin.core.data.remote.repository

import com.bramerel.dropin.core.data.remote.model.CategoryTreeResult
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiResult

/**
 * POIs of the map data server. offset is the page size and page counts from 1.
 */
interface PoiRepository {
    suspend fun getPoisInVenueWithDistance(category: String, keyword: String, venueId: String, center: LatLng, offset: Int, page: Int): List<Poi>

    suspend fun getAllPoisInBuildingsWithDistance(category: String, keyword: String, buildingId: String, center: LatLng, offset: Int, page: Int): List<Poi>

    suspend fun getRichPoiById(id: String): Result<Poi>

    suspend fun getRichPoiByIds(ids: Array<String>): Result<List<Poi>>

    /**
     * The Int of the pair is a total count that callers page with, for example 45 with offset 20
     * gives 3 pages.
     */
    suspend fun getRichPoiInVenueWithTotalCount(category: String, keyword: String, venueId: String, offset: Int, page: Int): Pair<List<Poi>, Int>

    suspend fun getRichPoiInBuildingWithTotalCount(category: String, keyword: String, buildingId: String, offset: Int, page: Int): Pair<List<Poi>, Int>

    suspend fun getPoisInBoundWithTotalCount(category: String, keyword: String, latLngBounds: LatLngBounds, offset: Int, page: Int): Pair<List<Poi>, Int>

    /**
     * Not suspend, so it can be called outside a coroutine.
     */
    fun getRecommendPoiIds(): List<String>

    suspend fun getPoisByBound(keyword: String, latLngBounds: LatLngBounds, page: Int, pageCapacity: Int): List<PoiInfo>

    /**
     * Nullable, unlike the list-returning searches.
     */
    suspend fun getPoiResultByBound(keyword: String, latLngBounds: LatLngBounds, page: Int, pageCapacity: Int): PoiResult?

    /**
     * The category tree, asked once and then kept.
     */
    suspend fun getCategoryTree(): Result<List<CategoryTreeResult>>
}

/*
 * Fetches points of interest from a remote map server and from a map SDK bound search, and keeps
 * rich POI records in an LRU cache keyed by poi id and tagged with the API version they came from.
 * List queries cache their results as V3 entries, while id lookups cache theirs as V4. An entry
 * that isLatestPoi accepts is never overwritten by either cache method, and only such an entry
 * lets getRichPoiById skip the network. The server-backed methods catch failures and return empty
 * results or a failed Result instead of throwing. The category tree is fetched once and then kept
 * in memory.
 */
package com.bramerel.dropin.core.data.remote.repository

import androidx.collection.LruCache
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.data.remote.api.PoiRemoteApi
import com.bramerel.dropin.core.data.remote.model.CategoryTreeResult
import com.bramerel.dropin.core.data.remote.model.MapServerResult
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.RichPoiResult
import com.bramerel.dropin.core.data.remote.util.ApiVersion
import com.bramerel.dropin.core.data.remote.util.equalV4
import com.bramerel.dropin.core.utils.BBoxUtils
import com.bramerel.dropin.core.utils.LatLngBoundUtils
import com.bramerel.dropin.core.utils.logE
import com.bramerel.dropin.core.utils.logI
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds
import com.bramerel.map.mapxusmap.api.services.PoiSearch
import com.bramerel.map.mapxusmap.api.services.model.Bbox
import com.bramerel.map.mapxusmap.api.services.model.PoiBoundSearchOption
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiDetailResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiOrientationResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiResult
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PoiRepositoryImpl(
    private val poiRemoteApi: PoiRemoteApi,
    private val diConfig: DIConfig
) : PoiRepository {

    /**
     * Holds at most 300 entries because the default sizeOf counts each entry as one. Both get and
     * put mark an entry as recently used, so frequently read pois outlive the others.
     */
    private val poiCache = LruCache<String, Pair<ApiVersion, Poi>>(300);

    /** The category tree once it has come. */
    private var categoryTree: List<CategoryTreeResult>? = null

    /**
     * Decides which cache entries are final: cached records that pass are neither overwritten nor
     * refetched.
     */
    private fun isLatestPoi(version: ApiVersion): Boolean {
        return version.equalV4()
    }

    /**
     * Writes when there is no entry or the existing one is not latest. A newer V3 list result
     * replaces an older V3 copy, but it never replaces a V4 copy from an id lookup.
     */
    private fun cacheV3Poi(poi: Poi) {
        val existed: Pair<ApiVersion, Poi>? = poiCache.get(poi.poiId)
        if (null == existed) {
            poiCache.put(poi.poiId, Pair(ApiVersion.V3, poi));
        } else if (!isLatestPoi(existed.first)) {
            poiCache.put(poi.poiId, Pair(ApiVersion.V3, poi));
        }
    }

    /**
     * An existing latest entry is kept, not refreshed, so the first V4 copy of a poi stays until
     * the LRU evicts it.
     */
    private fun cacheV4Poi(poi: Poi) {
        val existed: Pair<ApiVersion, Poi>? = poiCache.get(poi.poiId)
        if (null == existed) {
            poiCache.put(poi.poiId, Pair(ApiVersion.V4, poi));
        } else if (!isLatestPoi(existed.first)) {
            poiCache.put(poi.poiId, Pair(ApiVersion.V4, poi));
        }
    }

    /**
     * Searches within a fixed 1000 radius around center, scoped to one venue.
     */
    override suspend fun getPoisInVenueWithDistance(
        category: String,
        keyword: String,
        venueId: String,
        center: LatLng,
        offset: Int,
        page: Int
    ): List<Poi> {
        try {
            // Longitude comes first. Latitude 22.3 and longitude 114.1 give "114.1,22.3".
            val centerStr: String = "${center.longitude},${center.latitude}"
            val result: MapServerResult<RichPoiResult> =
                poiRemoteApi.getPoi(
                    category = category,
                    keyword = keyword,
                    venueId = venueId,
                    center = centerStr,
                    radius = "1000",
                    offset = offset,
                    page = page,
                )
            // The result is read inside the try, so a result of another type also ends in an
            // empty list.
            val pois: List<Poi> = result.result.pois
            // List results go in as V3, so a later getRichPoiById for the same id still goes to
            // the server.
            pois.forEach {
                cacheV3Poi(it)
            }
            return pois
        } catch (e: Exception) {
            "getPoisInVenueWithDistance: failed".logE(tag = "PoiRepository", t = e)
            // Failure and an empty search both give an empty list, so the caller cannot tell them
            // apart.
            return listOf()
        }
    }

    /**
     * Same flow as the venue search, scoped by buildingId instead of venueId.
     */
    override suspend fun getAllPoisInBuildingsWithDistance(
        category: String,
        keyword: String,
        buildingId: String,
        center: LatLng,
        offset: Int,
        page: Int
    ): List<Poi> {
        try {
            val centerStr: String = "${center.longitude},${center.latitude}"
            val result: MapServerResult<RichPoiResult> =
                poiRemoteApi.getPoi(
                    category = category,
                    keyword = keyword,
                    buildingId = buildingId,
                    center = centerStr,
                    radius = "1000",
                    offset = offset,
                    page = page,
                )
            val pois: List<Poi> = result.result.pois
            pois.forEach {
                cacheV3Poi(it)
            }
            return pois
        } catch (e: Exception) {
            "getAllPoisInBoundsWithDistance: failed".logE(tag = "PoiRepository", t = e)
            return listOf()
        }
    }

    /**
     * Only a latest cache entry answers from memory. A V3 entry from a list query falls through to
     * a server fetch by id.
     */
    override suspend fun getRichPoiById(id: String): Result<Poi> {
        return kotlin.runCatching {
            val existed: Pair<ApiVersion, Poi>? = poiCache.get(id)
            if (existed != null && isLatestPoi(existed.first)) {
                return@runCatching existed.second
            }

            "getRichPoiById: $id no cache".logI(tag = "PoiRepository")
            val result: MapServerResult<RichPoiResult> = poiRemoteApi.getPoiByIds(id)
            val richResult: RichPoiResult = result.result
            // Any throw here, including first() on an empty pois list, becomes a failed Result
            // through runCatching.
            if (richResult.total < 1) throw Exception("RESULT_NOT_FOUND")
            // The fetched record is stored as V4, so repeat calls for this id are served from the
            // cache.
            return@runCatching richResult.pois.first().apply { cacheV4Poi(this) }
        }
    }

    /**
     * Returns the found pois in the order of ids and silently leaves out ids that neither the
     * cache nor the server resolved.
     */
    override suspend fun getRichPoiByIds(ids: Array<String>): Result<List<Poi>> {
        return kotlin.runCatching {
            if (ids.isEmpty()) return@runCatching emptyList()
            // Seeds every requested id with null. Duplicate ids collapse into one key here.
            val pendingResponse: MutableMap<String, Poi?> = mutableMapOf<String, Poi?>().apply {
                ids.forEach {
                    this[it] = null
                }
            }

            // check cache
            val pendingSearch: MutableList<String> = ids.toMutableList()
            // Unlike getRichPoiById, any cache entry counts here, V3 or V4. Each hit removes one
            // occurrence of its id from pendingSearch.
            pendingResponse.putAll(ids.mapNotNull {
                poiCache.get(it)?.apply { pendingSearch.remove(it) }
            }.map {
                // Keyed by the cached record's own poiId, which is the id it was cached under.
                Pair(it.second.poiId, it.second)
            })

            // fetch the ids missing from the cache
            val pendingIds: String = pendingSearch.joinToString(separator = ",")
            // An empty string means every id was cached, so no request is made.
            if (pendingIds.isNotEmpty()) {
                var remotePois: List<Poi> = emptyList()
                try {
                    // Every missing id goes out in one request. Misses p1 and p3 are sent as
                    // "p1,p3".
                    val result: MapServerResult<RichPoiResult> = poiRemoteApi.getPoiByIds(ids = pendingIds)
                    val richResult: RichPoiResult = result.result
                    remotePois = richResult.pois.apply {
                        this.forEach { cacheV4Poi(it) }
                    }
                } catch (e: Exception) {
                    // ignore any error
                }
                if (!remotePois.isNullOrEmpty()) {
                    // Server results are keyed by their own poiId. A returned poi whose id was not
                    // requested is never emitted, because output is built by walking ids.
                    pendingResponse.putAll(remotePois.map { it.poiId to it })
                }
            }
            val orderResult: MutableList<Poi> = mutableListOf()
            // Walking ids restores request order. For ids [a, b, c] with b unresolved, the result
            // is [a, c]. A duplicated id that resolves appears once per occurrence.
            for (id in ids) {
                pendingResponse[id]?.let {
                    orderResult.add(it)
                }
            }
            return@runCatching orderResult
        }
    }

    /**
     * Same as the venue search but without center or radius. The second value is the server's
     * total count, not the size of this page.
     */
    override suspend fun getRichPoiInVenueWithTotalCount(
        category: String,
        keyword: String,
        venueId: String,
        offset: Int,
        page: Int
    ): Pair<List<Poi>, Int> {
        try {
            val result: MapServerResult<RichPoiResult> =
                poiRemoteApi.getPoi(
                    category = category,
                    keyword = keyword,
                    venueId = venueId,
                    offset = offset,
                    page = page,
                )
            val resultData: RichPoiResult = result.result
            // A zero total is thrown so that it takes the catch path, which logs and returns
            // (empty, 0).
            if (resultData.total < 1) throw Exception("RESULT_NOT_FOUND")
            resultData.pois.forEach {
                cacheV3Poi(it)
            }
            return Pair(resultData.pois, resultData.total)
        } catch (e: Exception) {
            "getRichPoiInVenueWithTotalCount: failed".logE(tag = "PoiRepository", t = e)
            return Pair(listOf(), 0)
        }
    }

    /**
     * Building-scoped counterpart of the venue count query, with the same zero-total handling.
     */
    override suspend fun getRichPoiInBuildingWithTotalCount(
        category: String,
        keyword: String,
        buildingId: String,
        offset: Int,
        page: Int
    ): Pair<List<Poi>, Int> {
        try {
            val result: MapServerResult<RichPoiResult> =
                poiRemoteApi.getPoi(
                    category = category,
                    keyword = keyword,
                    buildingId = buildingId,
                    offset = offset,
                    page = page,
                )
            val resultData: RichPoiResult = result.result
            if (resultData.total < 1) throw Exception("RESULT_NOT_FOUND")
            resultData.pois.forEach {
                cacheV3Poi(it)
            }
            return Pair(resultData.pois, resultData.total)
        } catch (e: Exception) {
            "getRichPoiInBuildingWithTotalCount: failed".logE(tag = "PoiRepository", t = e)
            return Pair(listOf(), 0)
        }
    }

    override suspend fun getPoisInBoundWithTotalCount(
        category: String,
        keyword: String,
        latLngBounds: LatLngBounds,
        offset: Int,
        page: Int
    ): Pair<List<Poi>, Int> {
        try {
            // The map bounds are turned into a Bbox and then into the string form the server query
            // takes.
            val bbox: Bbox = LatLngBoundUtils.convertToBbox(latLngBounds)
            val bboxStr: String = BBoxUtils.generateBBoxString(bbox = bbox)
            val result: MapServerResult<RichPoiResult> =
                poiRemoteApi.getPoi(
                    category = category,
                    keyword = keyword,
                    bbox = bboxStr,
                    offset = offset,
                    page = page,
                )
            val resultData: RichPoiResult = result.result
            // An empty result ends the same way as a failed call: logged, then (empty, 0).
            if (resultData.total < 1) throw Exception("RESULT_NOT_FOUND")
            resultData.pois.forEach {
                cacheV3Poi(it)
            }
            return Pair(resultData.pois, resultData.total)
        } catch (e: Exception) {
            "getPoisInBoundWithTotalCount: failed".logE(tag = "PoiRepository", t = e)
            return Pair(listOf(), 0)
        }
    }

    override fun getRecommendPoiIds(): List<String> {
        // A null list in the config gives an empty list.
        return diConfig.recommendPois.orEmpty();
    }

    /**
     * Goes through the SDK search, not the server API, so nothing here touches the poi cache.
     * Every null outcome of getPoiResultByBound becomes an empty list.
     */
    override suspend fun getPoisByBound(
        keyword: String,
        latLngBounds: LatLngBounds,
        page: Int,
        pageCapacity: Int
    ): List<PoiInfo> {
        return getPoiResultByBound(
            keyword = keyword,
            latLngBounds = latLngBounds,
            page = page,
            pageCapacity = pageCapacity
        )?.allPoi
            ?: listOf()
    }

    /**
     * Turns the SDK callback into a suspend call. Only onGetPoiResult resumes the continuation, so
     * if that callback never arrives the caller stays suspended.
     */
    override suspend fun getPoiResultByBound(
        keyword: String,
        latLngBounds: LatLngBounds,
        page: Int,
        pageCapacity: Int
    ): PoiResult? = suspendCoroutine { continuation ->
        val poiSearch = PoiSearch.newInstance()
        poiSearch.setPoiSearchResultListener(object : PoiSearch.PoiSearchResultListener {
            override fun onGetPoiResult(poiResult: PoiResult?) {
                // Only status 0 with at least one poi counts as success. A null result, any other
                // status, or an empty poi list resumes with null.
                if (poiResult == null || poiResult.status != 0 || poiResult.allPoi.isNullOrEmpty()) {
                    continuation.resume(null)
                } else {
                    continuation.resume(poiResult)
                }
            }

            override fun onGetPoiByOrientationResult(orientationResult: PoiOrientationResult?) {
            }

            override fun onGetPoiDetailResult(detailResult: PoiDetailResult?) {
            }

            override fun onPoiCategoriesResult(categoryResult: PoiCategoryResult?) {
            }
        })
        // The listener is registered before the search starts, so a fast reply cannot arrive while
        // no listener is set.
        val poiBoundSearchOption = PoiBoundSearchOption()
        poiBoundSearchOption.bound(latLngBounds)
        poiBoundSearchOption.keyword(keyword)
        poiBoundSearchOption.pageCapacity(pageCapacity)
        poiBoundSearchOption.pageNum(page)
        poiSearch.searchInBound(poiBoundSearchOption)
    }

    override suspend fun getCategoryTree(): Result<List<CategoryTreeResult>> = runCatching {
        // A successful fetch is stored, and later calls return it without a request. A throw from
        // resultOrThrow leaves categoryTree null, so the next call retries.
        categoryTree ?: poiRemoteApi.getCategoryTree().resultOrThrow().also { categoryTree = it }
    }
}

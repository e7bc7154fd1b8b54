/*
 * Searches a whole region by keyword across four kinds of result and records the results that are
 * picked. init must run first, because it sets the lateinit region that search and the history
 * methods read; it also loads the recommended venues and the saved history. search replaces all
 * results at once and keeps only the region, the history and the suggestions. Each kind gets its
 * first page as a list, and POIs and venues also get a paging flow that fetches later pages on
 * demand. saveHistory writes a picked item and reloads the grouped history through loadHistories.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import com.bramerel.dropin.api.constant.getFullEventPhotoUrl
import com.bramerel.dropin.core.beans.RegionElement
import com.bramerel.dropin.core.data.db.DBRepository
import com.bramerel.dropin.core.data.db.UniversalSearchHistory
import com.bramerel.dropin.core.data.db.toCategoryItem
import com.bramerel.dropin.core.data.db.toEventItem
import com.bramerel.dropin.core.data.db.toPoiItem
import com.bramerel.dropin.core.data.db.toVenueItem
import com.bramerel.dropin.core.data.remote.model.StringWithLocale
import com.bramerel.dropin.core.data.remote.model.defaultStringWithLocale
import com.bramerel.dropin.core.data.remote.repository.EventRepository
import com.bramerel.dropin.core.data.remote.repository.PoiRepository
import com.bramerel.dropin.core.data.remote.repository.VenueRepository
import com.bramerel.dropin.core.utils.getMultiLanguageAddress
import com.bramerel.dropin.core.utils.getMultiLanguageName
import com.bramerel.dropin.core.utils.getNamesWithLocale
import com.bramerel.dropin.core.utils.getString
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext

/**
 * The search over a region (from the landing page): the POIs, events, categories and venues whose
 * names hold the keyword, each kind with its first page and a paging flow of all, the region's
 * recommended venues, and the region's search history (the results chosen, grouped by kind).
 */
internal class UniversalSearchViewModel(
    application: Application,
    private val poiRepository: PoiRepository,
    private val venueRepository: VenueRepository,
    private val eventRepository: EventRepository,
    private val dbRepository: DBRepository,
) : BaseViewModel(application) {

    private val _uiState = MutableStateFlow(UniversalSearchUIState())
    val uiState: StateFlow<UniversalSearchUIState> = _uiState.asStateFlow()

    private lateinit var region: RegionElement
    /**
     * The running search, which a new search or init cancels so that an older reply cannot
     * overwrite newer results.
     */
    private var searchJob: Job? = null

    fun init(region: RegionElement) {
        this.region = region
        searchJob?.cancel()
        _uiState.value = UniversalSearchUIState(region = region.id)
        viewModelScope.launch {
            // Recommended venues carry their country and no raw data.
            val suggested = venueRepository.getVenueDetails(region.recommendVenues).getOrNull().orEmpty()
                .map { UniversalSearchMultiData.VenueItem(it.id, it.name, it.address, it.region, it.country, null) }
            _uiState.update { it.copy(suggestVenues = suggested) }
            loadHistories()
        }
    }

    /**
     * A blank keyword asks nothing and clears the results, so that the history shows again.
     */
    fun search(keyword: String) {
        val key = keyword.trim()
        searchJob?.cancel()
        _uiState.update {
            // Built afresh rather than copied, so every other field of the previous keyword
            // returns to its default.
            UniversalSearchUIState(keyword = key, region = it.region, histories = it.histories, suggestVenues = it.suggestVenues)
        }
        if (key.isEmpty()) return
        // Computed once and shared by every request of this search, including later page loads of
        // the flows.
        val bounds = region.bounds.toBramerelLatLngBounds()
        searchJob = viewModelScope.launch {
            sendLoading()
            // Only the first page of PAGE_SIZE venues in the bounds is taken. Events are collected
            // from these venues alone, and POIs of any other venue get no venue name.
            val regionVenues = venueRepository.searchVenueByBounds("", bounds, 1, PAGE_SIZE)?.venueInfoList.orEmpty()
            val venueNames = regionVenues.associate { it.id to it.getMultiLanguageName() }
            // A POI without a multi-language name falls back to defaultStringWithLocale.
            val toPoiItem = { poi: PoiInfo ->
                UniversalSearchMultiData.PoiItem(
                    poi.poiId, poi.getMultiLanguageName() ?: defaultStringWithLocale, poi.floor, venueNames[poi.venueId],
                    poi.venueId, null, poi.defaultCategory, poi
                )
            }
            val toVenueItem = { venue: VenueInfo ->
                UniversalSearchMultiData.VenueItem(venue.id, venue.getMultiLanguageName(), venue.getMultiLanguageAddress(), venue.region, null, venue)
            }
            val poiPage = poiRepository.getPoiResultByBound(key, bounds, 1, PAGE_SIZE)
            val pois = poiPage?.allPoi.orEmpty().map(toPoiItem)
            val venuePage = venueRepository.searchVenueByBounds(key, bounds, 1, PAGE_SIZE)
            // One event request is made per region venue, run one after another.
            val events = regionVenues.flatMap { eventRepository.getEventByVenueId(it.id).getOrNull().orEmpty() }
                .filter { it.getMultiLanguageName().holds(key) }
                .map { it.toEventItem() }
            val categoryNames = poiRepository.getCategoryTree().getOrNull().orEmpty().getNamesWithLocale()
            // Categories come from the first page of POIs only and match on the category code, not
            // its name, ignoring case. E.g. two POIs of venue V1 with code "food.cafe" and key
            // "cafe" give one item with id "V1/food.cafe", named from the tree or else by the
            // code.
            val categories = pois.filter { it.defaultCategory.contains(key, true) }
                .distinctBy { it.venueId to it.defaultCategory }
                .map {
                    UniversalSearchMultiData.CategoryItem(
                        "${it.venueId}/${it.defaultCategory}", StringWithLocale(categoryNames[it.defaultCategory] ?: it.defaultCategory), it.defaultCategory,
                        it.venueId.orEmpty(), it.venueName?.getString(), null
                    )
                }
            // The flows start again from page 1, so they repeat the first page already held in the
            // lists. A missing page response gives a count of 0, which still loads page 1. Events
            // have no server paging, and their flow holds the whole filtered list as one page.
            _uiState.update {
                it.copy(
                    pois = pois,
                    poiFlow = pages(poiPage?.totalPageNum ?: 0) { page ->
                        poiRepository.getPoisByBound(key, bounds, page, PAGE_SIZE).map(toPoiItem)
                    },
                    events = events,
                    eventFlow = flowOf(PagingData.from(events)),
                    categories = categories,
                    venues = venuePage?.venueInfoList.orEmpty().map(toVenueItem),
                    venueFlow = pages(venuePage?.totalPageNum ?: 0) { page ->
                        venueRepository.searchVenueByBounds(key, bounds, page, PAGE_SIZE)?.venueInfoList.orEmpty().map(toVenueItem)
                    },
                )
            }
            sendNotLoading()
        }
    }

    /**
     * Keeps a result chosen in the region's history; one chosen before only moves to the top.
     */
    fun saveHistory(item: UniversalSearchMultiData) {
        // Read before launching, so the history records the keyword shown when the item was
        // picked.
        val keyword = _uiState.value.keyword
        viewModelScope.launch {
            val type = item.searchType()
            // A result counts as the same when both its id and its kind match, within this region
            // only.
            val kept = dbRepository.loadAllUniversalSearchHistoriesInRegion(region.id).find { it.id == item.id && it.searchType == type }
            if (kept != null) {
                kept.updateSearchTime()
                dbRepository.updateUniversalSearchHistory(arrayOf(kept))
            } else {
                dbRepository.insertUniversalSearchHistory(arrayOf(item.toHistory(keyword, type)))
            }
            loadHistories()
        }
    }

    private suspend fun loadHistories() {
        // Rows are turned back into items by their stored type, and any type other than POI, event
        // or category is read as a venue.
        val items = dbRepository.loadAllUniversalSearchHistoriesInRegion(region.id).map {
            when (it.searchType) {
                TYPE_POI -> it.toPoiItem()
                TYPE_EVENT -> it.toEventItem()
                TYPE_CATEGORY -> it.toCategoryItem()
                else -> it.toVenueItem()
            }
        }
        // groupBy keeps the order in which each kind first appears in the loaded rows. E.g. rows
        // [poi, venue, poi] give [[poi, poi], [venue]].
        _uiState.update { state -> state.copy(histories = items.groupBy { it.searchType() }.values.toList()) }
    }

    /**
     * The type code written to the database, and matched against it, for each kind.
     */
    private fun UniversalSearchMultiData.searchType() = when (this) {
        is UniversalSearchMultiData.PoiItem -> TYPE_POI
        is UniversalSearchMultiData.EventItem -> TYPE_EVENT
        is UniversalSearchMultiData.CategoryItem -> TYPE_CATEGORY
        is UniversalSearchMultiData.VenueItem -> TYPE_VENUE
    }

    private fun UniversalSearchMultiData.toHistory(keyword: String, type: Int): UniversalSearchHistory {
        // The item's raw data, when present, is stored as JSON made by the Gson instance held by
        // Koin.
        val raw = rawData?.let { GlobalContext.get().get<Gson>().toJson(it) }.orEmpty()
        // Holds the region's id and shadows the property for the branches below.
        val region = region.id
        return when (this) {
            is UniversalSearchMultiData.PoiItem -> UniversalSearchHistory(
                searchTag = keyword, searchType = type, rawData = raw, name = name, id = id, category = defaultCategory,
                venueId = venueId, venueName = venueName, buildingId = data?.buildingId, floor = floor, region = region
            )
            is UniversalSearchMultiData.EventItem -> UniversalSearchHistory(
                searchTag = keyword, searchType = type, rawData = raw, name = name, id = id, imageUrl = imageUrl,
                locationId = locationId, region = region
            )
            is UniversalSearchMultiData.CategoryItem -> UniversalSearchHistory(
                searchTag = keyword, searchType = type, rawData = raw, name = name, id = id, category = category,
                venueId = venueId, venueName = venueName?.let { StringWithLocale(it) }, region = region
            )
            is UniversalSearchMultiData.VenueItem -> UniversalSearchHistory(
                searchTag = keyword, searchType = type, rawData = raw, name = name, id = id, address = address,
                country = country, region = region
            )
        }
    }

    /**
     * The location id is that of the event's first location, whatever its type.
     */
    private fun com.bramerel.dropin.core.data.remote.model.Event.toEventItem() = UniversalSearchMultiData.EventItem(
        id, getMultiLanguageName(), getFullEventPhotoUrl(banners?.firstOrNull()?.mediumPhoto.orEmpty()), locations.firstOrNull()?.id, this
    )

    /**
     * Pages 1 to pageCount, each loaded when the list reaches it.
     */
    private fun <T : Any> pages(pageCount: Int, load: suspend (Int) -> List<T>): Flow<PagingData<T>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE, initialLoadSize = PAGE_SIZE, enablePlaceholders = false)) {
            // Keys are page numbers starting at 1, and a null refresh key makes every refresh
            // start again at page 1. The flow is cached in viewModelScope, so a new collector sees
            // the pages already loaded.
            object : PagingSource<Int, T>() {
                override fun getRefreshKey(state: PagingState<Int, T>): Int? = null

                override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
                    val page = params.key ?: 1
                    // There is a previous key from page 2 on and a next key until pageCount. E.g.
                    // pageCount 3 loads pages 1, 2 and 3, then stops, and a count of 0 or 1 loads
                    // page 1 only.
                    return LoadResult.Page(load(page), if (page > 1) page - 1 else null, if (page < pageCount) page + 1 else null)
                }
            }
        }.flow.cachedIn(viewModelScope)

    companion object {
        // Serves both as the server page size and as the paging config's page size, so each load
        // asks for exactly one server page.
        const val PAGE_SIZE = 10
        // The TYPE values are stored in saved histories, so changing them would read existing rows
        // as another kind.
        const val TYPE_POI = 0
        const val TYPE_EVENT = 1
        const val TYPE_CATEGORY = 2
        const val TYPE_VENUE = 3
    }
}

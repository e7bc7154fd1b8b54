/*
 * Keeps the landing page's map and venue state in one StateFlow that the UI observes. init stores
 * the region list and the default region, then loads every venue inside the default bounds and the
 * details of that region's recommended venues. Later calls react to the user's location: they pick
 * the current region, fetch nearby venues, and put the venue at the user's spot ahead of the
 * suggestions. Each call starts work in viewModelScope, and the bounds search and the nearby
 * search each cancel their previous job, so a newer call replaces an older one.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bramerel.dropin.core.beans.LocationInfo
import com.bramerel.dropin.core.beans.RegionElement
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.data.remote.repository.VenueRepository
import com.bramerel.dropin.core.utils.CoroutineJobManager
import com.bramerel.dropin.core.utils.inside
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class LandingPageViewModel(
    application: Application, private val venueRepository: VenueRepository
) : BaseViewModel(application) {

    /**
     * Every write goes through update with copy, so coroutines that change different fields do not
     * overwrite each other's changes.
     */
    private val _uiState = MutableStateFlow(LandingPageUIState())
    val uiState: StateFlow<LandingPageUIState> = _uiState.asStateFlow()

    /**
     * Used as the region when the location falls inside none of the known bounds.
     */
    private var defaultRegionElement: RegionElement? = null

    /**
     * Keys for jobs stored in coroutineJobManager.
     */
    private val JOB_GET_RECOMMENDED_VENUES = "job.recommended_venues"
    private val JOB_GET_NEARBY_VENUES = "job.nearby_venues"

    private val coroutineJobManager = CoroutineJobManager()
    private var allRegionElement: MutableList<RegionElement> = mutableListOf()
    /**
     * The bounds search job is kept here rather than in coroutineJobManager, so onCleared's clean
     * does not touch it.
     */
    private var fetchVenuesJob: Job? = null

    override fun onCleared() {
        super.onCleared()
        coroutineJobManager.clean()
    }

    /**
     * If defaultElement is null, the lists are only stored and nothing is loaded.
     */
    fun init(allElements: List<RegionElement>, defaultElement: RegionElement?) {
        allRegionElement = allElements.toMutableList()
        defaultRegionElement = defaultElement
        defaultElement?.let {
            searchBoundVenues(latLngBounds = defaultElement.bounds.toBramerelLatLngBounds())
            getRecommendVenuesDetail(defaultElement.recommendVenues)
        }
    }

    /**
     * Fetches pages of 100 and starts by assuming there is one page; each answer resets totalPage.
     * For example, if page 1 reports totalPageNum 3, pages 2 and 3 follow. If page 1 returns null,
     * totalPage stays 1 and the loop ends.
     */
    fun searchBoundVenues(keyword: String = "", latLngBounds: LatLngBounds) {
        fetchVenuesJob?.cancel()
        fetchVenuesJob = viewModelScope.launch {
            val venues = mutableListOf<VenueInfo>()
            var page = 1
            var totalPage = 1
            while (page <= totalPage) {
                val vResult =
                    venueRepository.searchVenueByBounds(keyword, latLngBounds, page, 100)
                if (vResult != null) {
                    venues += vResult.venueInfoList
                    totalPage = vResult.totalPageNum
                }
                page++
            }
            // With no venues at all, the earlier venuesOnMap and region stay in place.
            if (venues.isEmpty()) return@launch
            venueRepository.saveWholeRegionVenues(venues = venues)
            // Takes the region of the first venue that has one, and otherwise falls back to the
            // device locale's country.
            val region =
                venues.firstOrNull { it.region.isNullOrEmpty() == false }?.region
                    ?: Locale.getDefault().country
            venueRepository.checkRegionPHState(region = region, dateTime = getDateTime())
            _uiState.update { it.copy(venuesOnMap = venues, region = region) }
        }
    }

    /**
     * A failed search yields an empty list, which clears nearbyVenues.
     */
    fun searchNearByVenuesInBound(currentLocation: LocationInfo, distance: Double) {
        coroutineJobManager.get(JOB_GET_NEARBY_VENUES)?.cancel()
        coroutineJobManager[JOB_GET_NEARBY_VENUES] = viewModelScope.launch {
            val searchList =
                venueRepository.searchVenueNearby(
                    currentLocation.latitude, currentLocation.longitude, distance = distance
                )
                    .getOrElse { emptyList() }
            if (isActive) _uiState.update { currentState ->
                currentState.copy(nearbyVenues = searchList)
            }
        }
    }

    /**
     * Checks every region, so when bounds overlap, the last matching region in the list wins.
     */
    fun locateUserInWhichRegion(location: LocationInfo) {
        var newlyRegion: RegionElement? = null
        for (region in allRegionElement) {
            if (inside(location, region.bounds)) {
                newlyRegion = region
            }
        }
        val target = newlyRegion ?: defaultRegionElement
        val current = _uiState.value.currentRegionElement
        // Returns only when both regions are present and share an id; if both are null, null is
        // still written.
        if (current != null && target != null && current.id == target.id) return
        viewModelScope.launch {
            if (isActive) _uiState.update { currentState ->
                currentState.copy(
                    currentRegionElement = target
                )
            }
        }
    }


    /**
     * currentVenue becomes the first nearby result, or null if the search fails or finds nothing.
     */
    fun searchCurrent(currentLocation: LocationInfo) {
        viewModelScope.launch {
            val venues = venueRepository.searchVenueNearby(
                currentLocation.latitude, currentLocation.longitude, distance = 0.05
            ).getOrNull()
            // The merge builds on the current suggestVenues, which may already hold venues added
            // by an earlier call.
            val defaultVenues = _uiState.value.suggestVenues
            val combine = combineVenuesStrategy(venues, defaultVenues)
            if (isActive) _uiState.update { currentState ->
                currentState.copy(
                    currentVenue = venues?.firstOrNull(),
                    suggestVenues = combine.ifEmpty { defaultVenues }
                )
            }
        }
    }

    /**
     * Loading is shown only while there are no suggestions yet.
     */
    fun getRecommendVenuesDetail(ids: List<String>?) {
        if (ids.isNullOrEmpty()) return
        viewModelScope.launch {
            if (_uiState.value.suggestVenues.isEmpty()) sendLoading()
            val result = queryVenueDetailsByIds(ids)
            val venues = result.getOrNull()
            // A failed or empty answer clears the loading state; a failure also reports its message.
            val vList = if (venues.isNullOrEmpty()) {
                sendNotLoading(result.exceptionOrNull()?.let { it.message ?: it.toString() })
                return@launch
            } else venues

            val combine = mutableListOf<Venue>()
            val current = _uiState.value.currentVenue
            // The current venue goes first, and the fetched venues follow in the order of ids. Ids
            // with no result are skipped. For example, ids [a, b, c] with results {c, a} give
            // [current, a, c].
            current?.let { combine.add(0, current) }

            ids.forEach { id ->
                val appendVenue = vList.firstOrNull { it.id == id }
                appendVenue?.let { combine.add(it) }
            }
            if (isActive) {
                sendNotLoading()
                _uiState.update { it.copy(defaultVenues = combine, suggestVenues = combine) }
            }
        }


    }

    /**
     * Runs the repository lookup on the IO dispatcher.
     */
    private suspend fun queryVenueDetailsByIds(ids: List<String>): Result<List<Venue>> =
        withContext(Dispatchers.IO) {
            venueRepository.getVenueDetails(ids)
        }


    /**
     * Puts the source venues first, then the defaults not already present by id. For example,
     * source [x, y] with defaults [y, z] gives [x, y, z]. A null or empty source returns the
     * defaults unchanged.
     */
    private fun combineVenuesStrategy(
        source: List<Venue>?, defaultVenues: List<Venue>
    ): List<Venue> {
        if (source.isNullOrEmpty()) return defaultVenues
        val combine = mutableListOf<Venue>()
        // 1. 用最近点venue
        // 2. 用默认点的venue
        val copyDefault = defaultVenues.toMutableList()
        for (venue in source) {
            combine.add(venue)
            // Removes only the first default that shares the id.
            copyDefault.firstOrNull { it.id == venue.id }?.let {
                copyDefault.remove(it)
            }
        }
        combine.addAll(copyDefault.toList())
        return combine
    }
}

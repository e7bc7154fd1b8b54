/*
 * Runs a keyword search within one venue and keeps that venue's keyword history. init stores the
 * venue, clears any earlier search and state, then loads the venue and its recent histories.
 * search clears the results at once and, for a non-blank keyword, fills POIs, buildings,
 * categories and events in a single update. venueId and keyword are state shared by search and
 * saveHistory, so init must come first, and saveHistory saves whatever search last stored.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.constant.getFullEventPhotoUrl
import com.bramerel.dropin.core.beans.CategoryInfo
import com.bramerel.dropin.core.beans.EventData
import com.bramerel.dropin.core.data.db.DBRepository
import com.bramerel.dropin.core.data.db.KeywordSearchHistory
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.StringWithLocale
import com.bramerel.dropin.core.data.remote.repository.EventRepository
import com.bramerel.dropin.core.data.remote.repository.PoiRepository
import com.bramerel.dropin.core.data.remote.repository.VenueRepository
import com.bramerel.dropin.core.ui.util.showLoadMoreButtonCondition
import com.bramerel.dropin.core.utils.byCode
import com.bramerel.dropin.core.utils.contains
import com.bramerel.dropin.core.utils.getAddressWithLocale
import com.bramerel.dropin.core.utils.getDescriptionWithLocale
import com.bramerel.dropin.core.utils.getMultiLanguageName
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.dropin.core.utils.getStringWithLocale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The search by keyword in a venue: the POIs, buildings, categories (of the config's
 * searchCategories; one that the category tree lacks by its code) and events whose names hold the
 * keyword, and the venue's keyword history.
 */
internal class SearchByInputViewModel(
    application: Application,
    private val poiRepository: PoiRepository,
    private val venueRepository: VenueRepository,
    private val eventRepository: EventRepository,
    private val dbRepository: DBRepository,
    private val config: DIConfig,
) : BaseViewModel(application) {

    private val _uiState = MutableStateFlow(SearchByInputUIState())
    val uiState: StateFlow<SearchByInputUIState> = _uiState.asStateFlow()

    private var venueId = ""
    /**
     * The trimmed keyword of the latest search call, blank or not, which saveHistory stores.
     */
    private var keyword = ""
    private var searchJob: Job? = null

    fun init(venueId: String) {
        this.venueId = venueId
        keyword = ""
        // A search of the venue before must not land in the new state.
        searchJob?.cancel()
        _uiState.value = SearchByInputUIState()
        viewModelScope.launch {
            val venue = venueRepository.getVenueDetails(listOf(venueId)).getOrNull()?.firstOrNull()
            val histories = dbRepository.loadRecentKeywordHistoriesInVenue(venueId)
            _uiState.update { it.copy(currentVenue = venue, histories = histories) }
        }
    }

    /**
     * A blank keyword asks nothing and clears the results, so that the history shows again.
     */
    fun search(keyword: String) {
        val key = keyword.trim()
        this.keyword = key
        // Cancelled before clearing, so an older search cannot write results after the lists are
        // emptied.
        searchJob?.cancel()
        _uiState.update {
            it.copy(pois = emptyList(), buildings = emptyList(), categories = emptyList(), events = emptyList(),
                needMoreLocation = false, needMoreCategory = false, needMoreEvent = false)
        }
        if (key.isEmpty()) return
        searchJob = viewModelScope.launch {
            sendLoading()
            // Only the first PAGE_SIZE POIs are taken, and the count half of the pair is not used.
            val pois = poiRepository.getRichPoiInVenueWithTotalCount("", key, venueId, PAGE_SIZE, 1).first
            // Buildings match on a name in any language, ignoring case, through holds.
            val buildings = venueRepository.getBuildingsOfVenue(venueId).getOrNull().orEmpty().filter { it.name.holds(key) }
            val tree = poiRepository.getCategoryTree().getOrNull().orEmpty().byCode()
            // A code whose tree entry gives a localized name is matched on that name. When the
            // tree gives no name, the code itself is matched, ignoring case. E.g. with key "cafe",
            // a code "cafe" that is absent from the tree matches.
            val categories = config.searchCategories.orEmpty()
                .filter { tree[it]?.getStringWithLocale()?.contains(key) ?: it.contains(key, true) }
                .map { CategoryInfo(it) }
            val events = eventRepository.getEventByVenueId(venueId).getOrNull().orEmpty()
                .filter { it.getMultiLanguageName().holds(key) }
                .map {
                    // An event's address is shown only when its first location is not of type
                    // OUTDOOR, and it stays null otherwise.
                    val location = it.locations.firstOrNull()?.takeIf { l -> l.type != "OUTDOOR" }
                    EventData(
                        id = it.id,
                        image = getFullEventPhotoUrl(it.banners?.firstOrNull()?.mediumPhoto.orEmpty()),
                        title = it.getNameWithLocale(),
                        address = location?.let { l -> it.getAddressWithLocale(l.level) },
                        description = it.getDescriptionWithLocale(),
                        rawData = it,
                    )
                }
            _uiState.update {
                // POIs and buildings share one load-more flag, judged on the two lists together.
                it.copy(
                    pois = pois, buildings = buildings, categories = categories, events = events,
                    needMoreLocation = (pois + buildings).showLoadMoreButtonCondition(),
                    needMoreCategory = categories.showLoadMoreButtonCondition(),
                    needMoreEvent = events.showLoadMoreButtonCondition(),
                )
            }
            sendNotLoading()
        }
    }

    /**
     * Keeps the keyword searched, with the POI chosen if the result was one, in the venue's history;
     * an entry already there only moves to the top.
     */
    fun saveHistory(poi: Poi?) {
        // Read before launching, so the keyword saved is the one current at this call even if a
        // search runs meanwhile.
        val key = keyword
        viewModelScope.launch {
            // An entry matches on the keyword and on the chosen POI's id, so the same keyword with
            // another POI, or with none, is a separate entry. A null list from the database counts
            // as no match.
            val kept = dbRepository.findKeywordSearchHistoryByVenueId(venueId)
                ?.find { it.keyword == key && it.poi?.poiId == poi?.poiId }
            if (kept != null) {
                kept.searchTime = System.currentTimeMillis()
                dbRepository.updateKeywordHistories(arrayOf(kept))
            } else {
                dbRepository.insertKeywordSearchHistory(arrayOf(KeywordSearchHistory(venueId, "", key, poi)))
            }
            // Reloaded from the database so that the shown history includes the change just
            // written.
            _uiState.update { it.copy(histories = dbRepository.loadRecentKeywordHistoriesInVenue(venueId)) }
        }
    }

    private companion object {
        /**
         * Fixed page size of the POI query, and results past the first page are never fetched
         * here.
         */
        const val PAGE_SIZE = 100
    }
}

/**
 * Whether a name in any language holds the keyword, ignoring case.
 */
internal fun StringWithLocale.holds(keyword: String): Boolean =
    listOf(default, en, ja, ko, zhHans, zhHant).any { it?.contains(keyword, true) == true }

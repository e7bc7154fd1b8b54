/*
 * Holds one immutable snapshot of the universal search screen's state: plain result lists, paged
 * result flows for POIs, events and venues, grouped history, suggested venues, the keyword, the
 * region and a flag.
 */
package com.bramerel.dropin.core.viewmodel

import androidx.paging.PagingData
import com.bramerel.dropin.core.viewmodel.UniversalSearchMultiData.CategoryItem
import com.bramerel.dropin.core.viewmodel.UniversalSearchMultiData.EventItem
import com.bramerel.dropin.core.viewmodel.UniversalSearchMultiData.PoiItem
import com.bramerel.dropin.core.viewmodel.UniversalSearchMultiData.VenueItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * All fields are vals, so updates go through copy, which keeps the existing flow instances unless
 * new ones are passed. Each default flow is a state flow already holding empty paging data, so a
 * collector gets an empty page at once.
 */
data class UniversalSearchUIState(
    val pois:List<PoiItem> = emptyList(),
    val poiFlow: Flow<PagingData<PoiItem>> = MutableStateFlow(
        PagingData.empty()
    ),
    val events: List<EventItem> = emptyList(),
    val eventFlow: Flow<PagingData<EventItem>> = MutableStateFlow(
        PagingData.empty()
    ),
    val categories: List<CategoryItem> = emptyList(),
    val venues: List<VenueItem> = emptyList(),
    val venueFlow: Flow<PagingData<VenueItem>> = MutableStateFlow(
        PagingData.empty()
    ),
    val histories: List<List<UniversalSearchMultiData>> = emptyList(),
    val suggestVenues: List<VenueItem> = emptyList(),
    val keyword: String = "",
    val region: String = "",
    val isPHToday: Boolean = false
)

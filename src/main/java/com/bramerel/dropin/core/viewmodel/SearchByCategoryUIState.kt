/*
 * Holds an immutable snapshot of category-search screen state: string-pair tabs, a selected tab
 * index, POI and building lists, optional selection and floor values.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.Venue

data class SearchByCategoryUIState(
    val titleName: String = "",
    val tabs: List<Pair<String, String>> = emptyList(),
    val currentTabIndex: Int = 0,
    val poiList: List<Poi> = emptyList(),
    val buildings: List<Venue.Building> = emptyList(),

    val selectInfo: String? = null,
    val currentFloorId: String? = null,
    val isPHToday: Boolean = false
)

/*
 * Holds one immutable snapshot of a keyword search screen: the current venue, past searches, the
 * matched POIs, buildings, categories and events, and four flags.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.beans.CategoryInfo
import com.bramerel.dropin.core.beans.EventData
import com.bramerel.dropin.core.data.db.KeywordSearchHistory
import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.Venue

/**
 * Every field has a default (null, empty list or false), so a bare constructor call gives an empty
 * state; copy() changes chosen fields and keeps the rest.
 */
data class SearchByInputUIState(
    // Current venue
    val currentVenue: Venue? = null,
    // Search history
    val histories: List<KeywordSearchHistory> = emptyList(),
    // Matched POI list
    val pois: List<Poi> = emptyList(),
    // Matched building list
    val buildings: List<Building> = emptyList(),
    // Matched category list
    val categories: List<CategoryInfo> = emptyList(),
    // Matched event list
    val events: List<EventData> = emptyList(),
    val needMoreEvent: Boolean = false,
    val needMoreCategory: Boolean = false,
    val needMoreLocation: Boolean = false,
    val isPHToday: Boolean = false
)

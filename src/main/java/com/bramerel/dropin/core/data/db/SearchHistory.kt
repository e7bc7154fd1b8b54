package com.bramerel.dropin.core.data.db

import com.bramerel.dropin.core.data.remote.model.Poi

/**
 * A POI the user opened from a search. id is the row id, 0 until stored.
 */
data class SearchHistory(
    val poi: Poi,
    val searchTime: Long = System.currentTimeMillis(),
    val id: Long = 0
)

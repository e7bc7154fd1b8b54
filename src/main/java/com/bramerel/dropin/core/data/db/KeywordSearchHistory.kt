package com.bramerel.dropin.core.data.db

import com.bramerel.dropin.core.data.remote.model.Poi

/**
 * A keyword search in a venue or building, with the POI chosen from its results if any. id is the
 * row id, 0 until stored; an update finds its row by id.
 */
data class KeywordSearchHistory(
    val venueId: String,
    val buildingId: String,
    val keyword: String? = null,
    val poi: Poi? = null,
    var searchTime: Long = System.currentTimeMillis(),
    val id: Long = 0
)

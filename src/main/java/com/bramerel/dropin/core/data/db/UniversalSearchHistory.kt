/*
 * Holds one universal-search history record as a data class. Its fields cover POI, venue and event
 * results, and its search time can be refreshed after the record is created.
 */
package com.bramerel.dropin.core.data.db

import com.bramerel.dropin.api.constant.IconUrls
import com.bramerel.dropin.core.data.remote.model.Address
import com.bramerel.dropin.core.data.remote.model.StringWithLocale

/**
 * historyId defaults to the clock in milliseconds at creation, and searchTime defaults to
 * historyId, so a new record starts with both equal.
 */
data class UniversalSearchHistory(
    val historyId: Long = System.currentTimeMillis(),
    val searchTag: String,
    val searchType: Int,
    var searchTime: Long = historyId,
    val rawData: String = "",

    val name: StringWithLocale?,
    val id: String,
    val imageUrl: String? = null,
    val iconUrl: IconUrls? = null,
    // poi
    val category: String? = null,
    val venueId: String? = null,
    val venueName: StringWithLocale? = null,
    val buildingId: String? = null,
    val buildingName: StringWithLocale? = null,
    val floor: String? = null,
    // venue
    val address: Address? = null,
    val region: String? = null,
    val country: String? = null,
    // event
    val locationId: String? = null
) {
    /**
     * Only searchTime moves forward; historyId keeps the creation time. searchTime is a
     * constructor property, so changing it also changes equals and hashCode.
     */
    fun updateSearchTime() {
        searchTime = System.currentTimeMillis()
    }
}

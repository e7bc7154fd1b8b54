/*
 * Declares suspend access to three kinds of search history: POI histories, keyword histories and
 * universal histories. Every write takes an array, so several records can be stored in one call.
 * Loads are narrowed by venue, building or region.
 */
package com.bramerel.dropin.core.data.db

/**
 * The search histories kept on the device.
 */
interface DBRepository {
    suspend fun insertSearchHistory(searchHistories: Array<out SearchHistory>)
    suspend fun loadRecentHistories(venueId: String): List<SearchHistory>
    suspend fun insertKeywordSearchHistory(history: Array<out KeywordSearchHistory>)
    suspend fun loadRecentKeywordHistoriesInVenue(venueId: String): List<KeywordSearchHistory>
    suspend fun loadRecentKeywordHistoriesInBuilding(buildingId: String): List<KeywordSearchHistory>
    suspend fun updateKeywordHistories(history: Array<out KeywordSearchHistory>)
    /**
     * Unlike the loads above, this returns a nullable list, so callers must handle null as well as
     * an empty list.
     */
    suspend fun findKeywordSearchHistoryByVenueId(venueId: String): List<KeywordSearchHistory>?
    suspend fun insertUniversalSearchHistory(history: Array<out UniversalSearchHistory>)
    suspend fun updateUniversalSearchHistory(history: Array<out UniversalSearchHistory>)
    suspend fun loadAllUniversalSearchHistories(): List<UniversalSearchHistory>
    suspend fun loadAllUniversalSearchHistoriesInRegion(region: String): List<UniversalSearchHistory>
}

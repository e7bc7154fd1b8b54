/*
 * Implements DBRepository over DropInDb's search-history and universal-search-history DAOs. Recent
 * POI and keyword histories are loaded in full from the DAO, filtered in memory by venue or
 * building, and cut to the first 10 matches in the DAO's order. Venue keyword results are also
 * kept in an LRU cache, which findKeywordSearchHistoryByVenueId reads. Universal-history calls
 * pass straight through to their DAO.
 */
package com.bramerel.dropin.core.data.db

import androidx.collection.LruCache

internal class DBRepositoryImpl(db: DropInDb) : DBRepository {
    private val searchHistoryDao = db.searchHistoryDao()

    private val universalSearchHistoryDao = db.universalSearchHistoryDao()

    // Key is the venue ID
    private val keywordHistoryCache = LruCache<String, List<KeywordSearchHistory>>(10)

    override suspend fun insertSearchHistory(searchHistories: Array<out SearchHistory>) {
        searchHistoryDao.insertSearchHistory(*searchHistories)
    }

    /**
     * Load most recent 10 search histories in the venue
     */
    override suspend fun loadRecentHistories(venueId: String): List<SearchHistory> {
        val result: MutableList<SearchHistory> = arrayListOf()
        searchHistoryDao.loadRecentHistories().forEach {
            // The check reads poi.venueId without a null check, so every loaded row is expected to
            // carry a poi.
            if (it.poi.venueId == venueId) result.add(it)
        }
        return result.take(10)
    }

    override suspend fun insertKeywordSearchHistory(history: Array<out KeywordSearchHistory>) {
        searchHistoryDao.insertKeywordSearchHistory(*history)
    }

    override suspend fun loadRecentKeywordHistoriesInVenue(venueId: String): List<KeywordSearchHistory> {
        val result: MutableList<KeywordSearchHistory> = arrayListOf()
        searchHistoryDao.loadRecentKeywordHistories().forEach {
            // A row with an empty venueId falls back to its poi's venueId. When that poi is null,
            // the row never matches.
            if (if (it.venueId.isEmpty()) it.poi?.venueId == venueId else it.venueId == venueId) result.add(
                it
            )
        }
        // If there are, for example, 14 matches, the first 10 are returned and cached. If there
        // are fewer, all of them are kept. The cache entry for this venue is replaced even when
        // the list is empty.
        return result.take(10).also {
            keywordHistoryCache.put(venueId, it)
        }
    }

    /**
     * Load most recent 10 keyword search histories in the building
     */
    override suspend fun loadRecentKeywordHistoriesInBuilding(buildingId: String): List<KeywordSearchHistory> {
        val result: MutableList<KeywordSearchHistory> = arrayListOf()
        searchHistoryDao.loadRecentKeywordHistories().forEach {
            // Uses the same fallback as the venue lookup, applied to buildingId. These results are
            // not cached.
            if (if (it.buildingId.isEmpty()) it.poi?.buildingId == buildingId else it.buildingId == buildingId) result.add(
                it
            )
        }
        return result.take(10)
    }

    override suspend fun updateKeywordHistories(history: Array<out KeywordSearchHistory>) {
        searchHistoryDao.updateKeywordSearchHistory(*history)
    }

    override suspend fun findKeywordSearchHistoryByVenueId(venueId: String): List<KeywordSearchHistory>? {
        // Returns null for a venue until loadRecentKeywordHistoriesInVenue has run for it, or
        // after its entry has been evicted. It never queries the database.
        return keywordHistoryCache[venueId]
    }

    override suspend fun insertUniversalSearchHistory(history: Array<out UniversalSearchHistory>) {
        universalSearchHistoryDao.insert(*history)
    }

    override suspend fun updateUniversalSearchHistory(history: Array<out UniversalSearchHistory>) {
        universalSearchHistoryDao.update(*history)
    }

    override suspend fun loadAllUniversalSearchHistories(): List<UniversalSearchHistory> {
        return universalSearchHistoryDao.queryAllHistories()
    }

    override suspend fun loadAllUniversalSearchHistoriesInRegion(
        region: String
    ): List<UniversalSearchHistory> {
        return universalSearchHistoryDao.queryHistoriesInRegion(region)
    }
}

/*
 * Tests the search-history storage through DBRepository, backed by a DropInDb built on the
 * Robolectric application, for three kinds of history: POI, keyword and universal. Each test
 * writes arrays through the insert methods and reads them back through the load and find methods.
 * It checks the newest-first order, filtering by venue, building or region, the ten-entry caps,
 * and that an update rewrites a row instead of adding one. Each update is followed by a fresh
 * load, so the assertions see the stored order and not the objects in memory.
 */
package com.bramerel.dropin.core.data.db

import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.StringWithLocale
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SearchHistoryTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own
     * DBRepositoryImpl and DropInDb.
     */
    private val repo: DBRepository = DBRepositoryImpl(DropInDb(RuntimeEnvironment.getApplication()))

    /**
     * Parses the Poi from JSON with Gson instead of calling a constructor. Only the ids and a
     * one-item category list are set, and that list is later read back to show that lists survive
     * a store and load.
     */
    private fun poi(id: String, venueId: String = "v1", buildingId: String = "b1") =
        Gson().fromJson("""{"poiId":"$id","venueId":"$venueId","buildingId":"$buildingId","category":["shopping"]}""", Poi::class.java)

    @Test
    fun poiHistoryKeepsTheTenMostRecentOfTheVenue() = runBlocking {
        // Twelve POIs, p1 to p12, in venue v1 with search times 1000 to 12000, so p12 is the
        // newest.
        repo.insertSearchHistory((1..12).map { SearchHistory(poi("p$it"), searchTime = it * 1000L) }.toTypedArray())
        // This entry is the newest overall but belongs to v2, so it must not show up in v1's
        // results.
        repo.insertSearchHistory(arrayOf(SearchHistory(poi("other", venueId = "v2"), searchTime = 99_000L)))

        val recent = repo.loadRecentHistories("v1")
        // Only ten entries come back, newest first: p12 down to p3, so p1 and p2 are left out
        // although all twelve were inserted.
        assertEquals((12 downTo 3).map { "p$it" }, recent.map { it.poi.poiId })
        assertEquals(listOf("shopping"), recent.first().poi.category)
        // v2 sees only its own entry.
        assertEquals(listOf("other"), repo.loadRecentHistories("v2").map { it.poi.poiId })
    }

    @Test
    fun keywordHistoryPerVenueAndBuildingWithUpdateAndCache() = runBlocking {
        // Search times 1 to 4 fix the order. The "lost" entry has empty ids and no POI, and it
        // never appears in the venue or building lists checked below.
        repo.insertKeywordSearchHistory(arrayOf(
            KeywordSearchHistory("v1", "b1", keyword = "tea", searchTime = 1),
            // empty ids fall back to the POI's venue and building
            KeywordSearchHistory("", "", poi = poi("p1", "v1", "b2"), searchTime = 2),
            KeywordSearchHistory("v2", "b3", keyword = "cafe", searchTime = 3),
            KeywordSearchHistory("", "", keyword = "lost", searchTime = 4),
        ))
        // Before any load for v1 the lookup gives null, so it answers from what
        // loadRecentKeywordHistoriesInVenue last cached, not from the store.
        assertNull(repo.findKeywordSearchHistoryByVenueId("v1"))

        val inVenue = repo.loadRecentKeywordHistoriesInVenue("v1")
        // Newest first: the POI entry (time 2) comes before "tea" (time 1), and v2's "cafe" is
        // excluded.
        assertEquals(listOf("p1", null), inVenue.map { it.poi?.poiId })
        assertEquals(listOf(null, "tea"), inVenue.map { it.keyword })
        // After the load, the cached list equals the loaded one.
        assertEquals(inVenue, repo.findKeywordSearchHistoryByVenueId("v1"))
        // The POI entry is filed under its POI's building b2, not under b1.
        assertEquals(listOf("p1"), repo.loadRecentKeywordHistoriesInBuilding("b2").map { it.poi?.poiId })
        assertEquals(listOf("tea"), repo.loadRecentKeywordHistoriesInBuilding("b1").map { it.keyword })

        // searching "tea" again moves it to the front, stored once
        repo.updateKeywordHistories(arrayOf(inVenue[1].copy(searchTime = 10)))
        assertEquals(listOf("tea", null), repo.loadRecentKeywordHistoriesInVenue("v1").map { it.keyword })
        assertEquals(2, repo.loadRecentKeywordHistoriesInVenue("v1").size)

        // Eleven keywords, k1 to k11, at times 101 to 111, all in building b9.
        repo.insertKeywordSearchHistory((1..11).map { KeywordSearchHistory("v3", "b9", keyword = "k$it", searchTime = 100L + it) }.toTypedArray())
        // The building list is also capped at ten, newest first, so k1 (time 101) is dropped.
        assertEquals((11 downTo 2).map { "k$it" }, repo.loadRecentKeywordHistoriesInBuilding("b9").map { it.keyword })
    }

    @Test
    fun universalHistoryAllAndByRegionMostRecentFirst() = runBlocking {
        val hk = UniversalSearchHistory(1, "venue", 1, name = StringWithLocale("Tai Kwun"), id = "v1", region = "HK")
        val sg = UniversalSearchHistory(2, "poi", 2, name = null, id = "p1", region = "SG")
        val hk2 = UniversalSearchHistory(3, "event", 3, name = null, id = "e1", region = "HK", locationId = "l1")
        repo.insertUniversalSearchHistory(arrayOf(hk, sg, hk2))
        // The result is the reverse of the insertion order.
        assertEquals(listOf("e1", "p1", "v1"), repo.loadAllUniversalSearchHistories().map { it.id })
        // The region filter keeps only the HK entries, in the same order.
        assertEquals(listOf("e1", "v1"), repo.loadAllUniversalSearchHistoriesInRegion("HK").map { it.id })

        // updateSearchTime changes hk in place, and the same object is then written back.
        hk.updateSearchTime()
        repo.updateUniversalSearchHistory(arrayOf(hk))
        val all = repo.loadAllUniversalSearchHistories()
        // v1 moves to the front while the count stays at 3, so the update replaced the row and did
        // not duplicate it.
        assertEquals(listOf("v1", "e1", "p1"), all.map { it.id })
        assertEquals(hk, all.first())
        assertEquals(3, all.size)
        // A region with no entries gives an empty list, not null.
        assertEquals(emptyList<UniversalSearchHistory>(), repo.loadAllUniversalSearchHistoriesInRegion("JP"))
    }
}

/*
 * Tests PoiRepository, taken from the Koin container that startDropIn sets up, against fixed venue
 * data with ids such as taiKwun_p01. The @Before step sets a config with two recommended POIs
 * before starting. The @After step stops Koin and restores the default config, so the next test
 * starts from defaults. One test covers list queries with distances, totals, paging and bounds.
 * The other covers detail lookups by id, and which cached entries still answer once the
 * verification token has expired.
 */
package com.bramerel.dropin.core.data.remote.repository

import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.call
import com.bramerel.dropin.impl.DropInUISDKImpl
import com.bramerel.dropin.koin
import com.bramerel.dropin.startDropIn
import com.bramerel.map.auth.CognitoContext
import com.bramerel.map.auth.UserVerificationInfo
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PoiRepositoryImplTest {
    /**
     * Reference point for the distance queries; the first result, p01, lies at this point.
     */
    private val gate = LatLng(22.28105, 114.15835)
    private val venue = LatLngBounds(LatLng(22.2802, 114.1581), LatLng(22.2818, 114.16))
    private lateinit var repo: PoiRepository

    @Before
    fun start() {
        // The ids that getRecommendPoiIds returns come from this config.
        DropInUISDKImpl.config = DIConfig(recommendPois = listOf("taiKwun_p10", "taiKwun_p12"))
        startDropIn()
        repo = koin()
    }

    @After
    fun stop() {
        stopKoin()
        DropInUISDKImpl.config = DIConfig()
    }

    private fun ids(pois: List<com.bramerel.dropin.core.data.remote.model.Poi>) = pois.map { it.poiId }

    @Test
    fun listsWithDistanceTotalsAndBounds() {
        // Page size 3, page 1, ordered by distance from gate.
        val near = call { repo.getPoisInVenueWithDistance("", "", "taiKwun_v1", gate, 3, 1) }
        assertEquals(listOf("taiKwun_p01", "taiKwun_p14", "taiKwun_p10"), ids(near))
        // The nearest POI is at gate itself, so its distance is 0 within 0.5.
        assertEquals(0.0, near[0].distance!!, 0.5)
        // Distances rise down the list.
        assertTrue(near[1].distance!! < near[2].distance!!)
        val restaurants = call { repo.getAllPoisInBuildingsWithDistance("restaurants", "", "taiKwun_b01", gate, 10, 1) }
        assertEquals(listOf("taiKwun_p10", "taiKwun_p11"), ids(restaurants))

        // Page size 4, page 3: the nine facilities fill pages 1–4, 5–8 and 9, so only p09 comes
        // back, while the total is still 9.
        val facilities = call { repo.getRichPoiInVenueWithTotalCount("facility", "", "taiKwun_v1", 4, 3) }
        assertEquals(listOf("taiKwun_p09") to 9, ids(facilities.first) to facilities.second)
        // An empty first filter with "TOILET" as the second finds the two toilets in building b01.
        val toilets = call { repo.getRichPoiInBuildingWithTotalCount("", "TOILET", "taiKwun_b01", 10, 1) }
        assertEquals(listOf("taiKwun_p05", "taiKwun_p06") to 2, ids(toilets.first) to toilets.second)
        val shops = call { repo.getPoisInBoundWithTotalCount("shopping", "", venue, 10, 1) }
        assertEquals(listOf("taiKwun_p12", "taiKwun_p13") to 2, ids(shops.first) to shops.second)
        // A filter that matches nothing gives an empty list with a total of 0, not a failure.
        assertEquals(emptyList<String>() to 0, call { repo.getRichPoiInVenueWithTotalCount("", "nothing", "taiKwun_v1", 10, 1) }.let { ids(it.first) to it.second })

        assertEquals(listOf("taiKwun_p10", "taiKwun_p12"), repo.getRecommendPoiIds())
        // through the map SDK's search
        assertEquals(listOf("taiKwun_p05", "taiKwun_p06"), call { repo.getPoisByBound("toilet", venue, 1, 10) }.map { it.poiId })
        // When nothing matches, the bound search gives null, not an empty result.
        assertNull(call { repo.getPoiResultByBound("nothing", venue, 1, 10) })
    }

    @Test
    fun detailsFollowTheIdsAndTheV3V4CacheRule() {
        // Unknown ids are skipped, and the rest keep the order of the request: p12 before p03.
        val details = call { repo.getRichPoiByIds(arrayOf("taiKwun_p12", "unknown", "taiKwun_p03")) }.getOrThrow()
        assertEquals(listOf("taiKwun_p12", "taiKwun_p03"), ids(details))
        // A single unknown id comes back as a failed Result.
        assertTrue(call { repo.getRichPoiById("unknown") }.isFailure)
        // Loads p13 through the single-detail path, so it is held as a V4 entry.
        call { repo.getRichPoiById("taiKwun_p13") }.getOrThrow()
        // V3 lists: restaurants p10/p11, shops p12/p13 (already held from the V4 details)
        call { repo.getRichPoiInBuildingWithTotalCount("restaurants", "", "taiKwun_b01", 10, 1) }
        call { repo.getPoisInBoundWithTotalCount("shopping", "", venue, 10, 1) }

        // without a licence token nothing is fetched: only the cache answers
        CognitoContext.setVerificationInfo(UserVerificationInfo("expired", 0, 0))
        // p13, held from the V4 detail, is answered from the cache without a token.
        assertEquals("taiKwun_p13", call { repo.getRichPoiById("taiKwun_p13") }.getOrThrow().poiId)
        assertTrue(call { repo.getRichPoiById("taiKwun_p10") }.isFailure) // a V3 entry is fetched again
        val cached = call { repo.getRichPoiByIds(arrayOf("taiKwun_p11", "taiKwun_p01", "taiKwun_p13", "taiKwun_p10")) }
        // The batch lookup answers from the V3 entries too (p11, p10), unlike the single lookup
        // above. p01 was never loaded and is left out, and the request order is kept.
        assertEquals(listOf("taiKwun_p11", "taiKwun_p13", "taiKwun_p10"), ids(cached.getOrThrow()))
    }
}

/*
 * Runs the event, landing page and map view models end to end against served data for a fixed day.
 * startDropIn sets everything up before each test, and stopKoin tears it down after. Each view
 * model comes from Koin and receives a request. The test then polls with await until the model's
 * state shows the result and loading has ended, because the work runs asynchronously. The last
 * tests cover how OneMapViewModel cuts routes, and the failure paths, where an unknown id, an
 * empty answer or an expired token must still end the loading state.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.call
import com.bramerel.dropin.core.beans.Bounds
import com.bramerel.dropin.core.beans.Coordinate
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.beans.LocationInfo
import com.bramerel.dropin.core.beans.RegionElement
import com.bramerel.dropin.core.data.remote.repository.VenueRepository
import com.bramerel.dropin.core.data.remote.repository.VenueRepositoryImpl
import com.bramerel.dropin.koin
import com.bramerel.dropin.startDropIn
import com.bramerel.map.auth.CognitoContext
import com.bramerel.map.auth.UserVerificationInfo
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningResult
import com.bramerel.map.mapxusmap.api.services.model.planning.RouteResponseDto
import com.bramerel.positioning.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en")
class DataViewModelsTest {

    /**
     * The today argument fixes the current date for the data, and the open and public-holiday
     * flags checked below depend on it.
     */
    @Before
    fun start() = startDropIn(today = "2025-10-01")

    @After
    fun stop() = stopKoin()

    /**
     * A location inside the venue, shared by the nearby search and the current-venue search.
     */
    private val inTaiKwun = LocationInfo(22.281, 114.159, null, null)

    @Test
    fun eventDetailFillsTheEventItsLocationPoisAndFlags() {
        val vm = koin<EventDetailViewModel>()
        vm.getEventsByEventId("taiKwun_e01", null)
        // Polls until the places are filled and loading has ended. Reading earlier could see a
        // partly filled state.
        await("event") { vm.state.value.pois.isNotEmpty() && !vm.event.value.isLoading }
        val state = vm.state.value
        assertEquals("Heritage Night Walk", state.event!!.title)
        assertEquals("G, Tai Kwun", state.event!!.address)
        assertEquals(22.2813 to 114.1586, state.latlng)
        assertEquals("taiKwun_b01_G", state.floorInfo)
        assertEquals(listOf("taiKwun_p03", "taiKwun_p04"), state.pois.map { it.poiId })
        // isOpen is a nullable Boolean, so it is compared to true instead of being asserted as a
        // condition.
        assertEquals(true, state.isOpen)
        assertTrue(state.isPH) // 2025-10-01 is a public holiday of the venue's region
        assertFalse(state.isShowDate)

        val closed = koin<EventDetailViewModel>()
        closed.getEventsByEventId("taiKwun_e03", "taiKwun_e03_l1")
        // isOpen turning non-null shows the open check has run. An event whose dates have passed
        // is reported closed and shows both its date and its time.
        await("closed event") { closed.state.value.isOpen != null && !closed.event.value.isLoading }
        assertEquals(false, closed.state.value.isOpen)
        assertTrue(closed.state.value.isShowDate && closed.state.value.isShowTime)
        // The date shows start and end joined by " - ", with slashes inside each date.
        assertEquals("2019/06/01 - 2019/06/30", closed.state.value.event!!.date)
    }

    @Test
    fun eventListShowsTheEventsOfTheVenue() {
        val vm = koin<EventListViewModel>()
        vm.getEventsByVenueId("taiKwun_v1")
        // The venue has three events. The first is split off as firstEventData, and the others
        // stay in order as remainingEventDatas.
        await("events") { vm.state.value.eventDatas.size == 3 && !vm.event.value.isLoading }
        val first = vm.state.value.firstEventData!!
        assertEquals("taiKwun_e01", first.id)
        // Image and video addresses are built on the local server's base address. An event without
        // an image gets null, as the second remaining event shows.
        assertEquals("http://127.0.0.1:18480/images/events/e01/banner_medium.png", first.image)
        assertEquals("http://127.0.0.1:18480/images/events/e01/walk.mp4", first.video)
        assertEquals("G, Tai Kwun", first.address)
        assertEquals(listOf("Contemporary Art Exhibition", "Courtyard Jazz 2019"), vm.state.value.remainingEventDatas.map { it.title })
        assertNull(vm.state.value.remainingEventDatas[1].image)
    }

    @Test
    fun landingPageFindsVenuesOfTheRegionNearbyCurrentAndRecommended() {
        val vm = koin<LandingPageViewModel>()
        // The region lists an unknown venue id between two real ones. The unknown id is dropped
        // from the default venues, and the order of the others is kept.
        val hk = RegionElement("HK", Bounds(22.27, 114.13, 22.29, 114.19), listOf("sheungWan_v1", "unknown", "taiKwun_v1"))
        val sg = RegionElement("SG", Bounds(1.2, 103.6, 1.5, 104.0), emptyList())
        vm.init(listOf(hk, sg), hk)
        // The map shows three venues inside the region's bounds, one more than the two listed as
        // defaults.
        await("region") { vm.uiState.value.venuesOnMap.size == 3 && vm.uiState.value.defaultVenues.isNotEmpty() }
        assertEquals("HK", vm.uiState.value.region)
        assertEquals(listOf("sheungWan_v1", "taiKwun_v1"), vm.uiState.value.defaultVenues.map { it.id })
        val repository = koin<VenueRepository>()
        // The repository keeps every venue of the region, three in all.
        assertEquals(3, (repository as VenueRepositoryImpl).wholeRegionVenues.size)
        // A bounds search with both paging arguments set to 2 yields page two of two holding one
        // venue: 3 venues in pages of 2 leave 1 for the second page.
        val secondPage = call { repository.searchVenueByBounds("", hk.bounds.toBramerelLatLngBounds(), 2, 2) }!!
        assertEquals(1 to 2, secondPage.venueInfoList.size to secondPage.totalPageNum)

        vm.searchNearByVenuesInBound(inTaiKwun, 5.0)
        await("nearby") { vm.uiState.value.nearbyVenues.isNotEmpty() }
        // The nearby search within the given distance also returns a venue that is not in the
        // region's own list.
        assertEquals(listOf("taiKwun_v1", "sheungWan_v1", "wanChai_v1"), vm.uiState.value.nearbyVenues.map { it.id })

        // A point inside the second region's bounds selects that region. A point in no region
        // falls back to the region passed as current to init.
        vm.locateUserInWhichRegion(LocationInfo(1.3, 103.8, null, null))
        await("SG") { vm.uiState.value.currentRegionElement?.id == "SG" }
        vm.locateUserInWhichRegion(LocationInfo(0.0, 0.0, null, null))
        await("default region") { vm.uiState.value.currentRegionElement?.id == "HK" }

        vm.searchCurrent(inTaiKwun)
        await("current") { vm.uiState.value.currentVenue != null }
        assertEquals("taiKwun_v1", vm.uiState.value.currentVenue!!.id)
        // The suggestions start with the current venue, followed by the region's other listed
        // venue.
        assertEquals(listOf("taiKwun_v1", "sheungWan_v1"), vm.uiState.value.suggestVenues.map { it.id })
    }

    @Test
    fun oneMapPlansARouteWithinTheMaximumDistance() {
        val vm = koin<OneMapViewModel>()
        // The start and the destination are in different buildings of the same venue, on different
        // floors.
        val start = DirectPoint("Gate", Coordinate(22.28105, 114.15835), "taiKwun_b01", "taiKwun_b01_G", "taiKwun_v1", 0, DirectPoint.Type.POI)
        val des = DirectPoint("Theatre", Coordinate(22.2805, 114.1595), "taiKwun_b02", "taiKwun_b02_1F", "taiKwun_v1", 1, DirectPoint.Type.POI)
        // No maximum distance is given, so the route is kept. Asking for public transport still
        // yields a single route whose selectInfo is "foot".
        vm.requestIndoorRoutePath(null, start, des, emptyList(), DIConfig.NavigationMode.getPublicTransportInstance())
        await("route") { vm.uiState.value.showRoutes != null }
        val route = vm.uiState.value.showRoutes!!.single()
        assertEquals("foot", route.selectInfo)
        assertTrue(route.distance > 100 && route.duration.inWholeSeconds > 0)
        assertEquals(des, vm.uiState.value.desPoint)
        // The start point is replaced by one of type CurrentLocation, while the destination stays
        // as given.
        assertEquals(DirectPoint.Type.CurrentLocation, vm.uiState.value.startPoint!!.type)

        // A maximum of 50, below the route's distance of over 100, gives an empty list of routes
        // instead of null.
        vm.requestIndoorRoutePath(50.0, start, des, emptyList(), DIConfig.NavigationMode.getFootInstance())
        await("no route") { vm.uiState.value.showRoutes!!.isEmpty() }
    }

    @Test
    fun oneMapCutsTheRouteAtTheBuildingsByTheInstructionsOwnPlace() {
        val vm = koin<OneMapViewModel>()
        val foot = DIConfig.NavigationMode.getFootInstance()
        // within the destination building from its first instruction on: nothing to cut before it
        val lobby = DirectPoint("Lobby", Coordinate(22.2806, 114.1596), "taiKwun_b02", "taiKwun_b02_G", "taiKwun_v1", 0, DirectPoint.Type.POI)
        val theatre = DirectPoint("Theatre", Coordinate(22.2805, 114.1595), "taiKwun_b02", "taiKwun_b02_1F", "taiKwun_v1", 1, DirectPoint.Type.POI)
        // Both points are in the same building, so the single planned route is shown whole.
        vm.requestIndoorRoutePath(null, lobby, theatre, emptyList(), foot)
        await("route in one building") { vm.uiState.value.showRoutes != null }
        assertEquals(1, vm.uiState.value.showRoutes!!.size)

        // from building 1 to building 2 with instructions over several points each, as an engine answers
        val gate = DirectPoint("Gate", Coordinate(22.28105, 114.15835), "taiKwun_b01", "taiKwun_b01_G", "taiKwun_v1", 0, DirectPoint.Type.POI)
        vm.requestIndoorRoutePath(null, gate, theatre, emptyList(), foot)
        // Waits for the start point to settle in the first building before feeding a hand-built
        // answer, so the cut works from that start.
        await("route") { vm.uiState.value.startPoint?.buildingId == "taiKwun_b01" }
        // The instructions cover points 0..4 and 4..5 in building one, 5..8 with no building, and
        // then 8..9 and 9..9 in building two.
        vm.onGetRoutePlanningResult(routeAnswer("taiKwun_b01" to 0..4, "taiKwun_b01" to 4..5, null to 5..8, "taiKwun_b02" to 8..9, "taiKwun_b02" to 9..9))
        val cut = vm.uiState.value.showRoutes!!.single().path
        // The path left after the cut has two instructions, over points 4..5 and 5..5. The second
        // of them carries sign 4, although every input instruction had sign 0.
        assertEquals(listOf(listOf(4, 5), listOf(5, 5)), cut.instructions.map { it.interval.toList() })
        assertEquals(listOf(0, 4), cut.instructions.map { it.sign })
        // Only points 5 to 8 remain, the part outside both buildings, at latitudes 22.2805 to
        // 22.2808.
        assertEquals((5..8).map { 22.28 + it / 10_000.0 }, cut.indoorPoints.map { it.lat })
        // The new start is point 4: 22.28 + 4 / 10000 = 22.2804, where building one's last
        // instruction begins.
        assertEquals(22.2804, vm.uiState.value.startPoint!!.coordinate.lat, 1e-9)
    }

    /** A planned path whose instructions (building to first..last point) run over points 0.., northwards. */
    private fun routeAnswer(vararg steps: Pair<String?, IntRange>) = RoutePlanningResult().apply {
        // One point for each index up to the last instruction's end, each 0.0001 degrees of
        // latitude further north along one longitude.
        val points = (0..steps.last().second.last).map { IndoorLatLng(null, null, 22.28 + it / 10_000.0, 114.158) }
        routeResponseDto = RouteResponseDto().apply {
            paths = listOf(PathDto().apply {
                distance = 200.0
                time = 160_000
                indoorPoints = points
                // Each instruction gets its building, sign 0, its first and last index as the
                // interval, and the slice of points it covers.
                instructions = steps.map { (building, range) ->
                    InstructionDto().apply {
                        buildingId = building
                        sign = 0
                        interval = arrayOf(range.first, range.last)
                        indoorPoints = points.slice(range)
                    }
                }
            })
        }
    }

    @Test
    fun unknownIdsEmptyResultsAndFailedRequestsEndLoading() {
        val detail = koin<EventDetailViewModel>()
        detail.getEventsByEventId("unknown", null)
        // An unknown event still sets isOpen, to false, and ends loading with no event.
        await("unknown event") { detail.state.value.isOpen != null && !detail.event.value.isLoading }
        assertNull(detail.state.value.event)
        assertEquals(false, detail.state.value.isOpen)

        val landing = koin<LandingPageViewModel>()
        landing.getRecommendVenuesDetail(listOf("unknown"))
        // Loading is set as soon as the call is made, before the request finishes.
        assertTrue(landing.event.value.isLoading)
        await("empty") { !landing.event.value.isLoading }
        // An id that matches nothing ends loading with no error message.
        assertNull(landing.event.value.errorMessage)

        // no licence token: the requests fail
        CognitoContext.setVerificationInfo(UserVerificationInfo("expired", 0, 0))
        landing.getRecommendVenuesDetail(listOf("taiKwun_v1"))
        await("failure") { !landing.event.value.isLoading }
        assertTrue(landing.event.value.errorMessage!!.isNotEmpty())
        // The failure leaves an error message and no default venues. The event list also stays
        // empty once its loading ends.
        assertTrue(landing.uiState.value.defaultVenues.isEmpty())

        val list = koin<EventListViewModel>()
        list.getEventsByVenueId("taiKwun_v1")
        await("failed list") { !list.event.value.isLoading }
        assertTrue(list.state.value.eventDatas.isEmpty())
    }
}

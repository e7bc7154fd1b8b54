/*
 * Drives the drop-in view's search, route-navigation and event-detail screens against the
 * replacement server. Each test opens a screen through the SDK's event listeners or its navigation
 * controller, then checks the texts shown, the navigation stack and the map's GeoJSON sources.
 * setUp has a fixed order: the server starts and verification is stored before the view opens, and
 * the search listeners are wrapped only once the venue is selected. After that, every result click
 * lands in results, while closing still goes through the listener that was already in place.
 */
package com.sample.bramerel

import android.net.Uri
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.DISdk
import com.bramerel.dropin.core.beans.Bounds
import com.bramerel.dropin.core.beans.Coordinate
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.beans.RegionElement
import com.bramerel.dropin.core.beans.SearchResult
import com.bramerel.dropin.core.bridge.AndroidInterface
import com.bramerel.dropin.core.event.SearchByCategoryEventListener
import com.bramerel.dropin.core.event.SearchByKeywordEventListener
import com.bramerel.dropin.core.ui.DropInView
import com.bramerel.dropin.core.ui.screen.event.EventDetailRoute
import com.bramerel.dropin.core.ui.screen.navigation.RouteNavigationRoute
import com.bramerel.dropin.core.ui.screen.navigation.RouteOverlay
import com.bramerel.dropin.core.ui.screen.poi.PoiDetailRoute
import com.bramerel.dropin.core.ui.screen.search.UniversalSearchRoute
import com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute
import com.bramerel.dropin.impl.DropInUISDKImpl
import com.bramerel.positioning.storeVerification
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ReplacementServer

/** The search, route navigation and event pages, opened as the app's listeners open them, on the replacement server. */
@RunWith(RobolectricTestRunner::class)
class DropInSearchScreensTest : DropInSheet {
    /**
     * JUnit makes a new instance for each test method, so every test builds and sets up its own
     * activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    override lateinit var dropIn: DropInView
    /**
     * Every search result the wrapped listeners receive, in click order. Tests compare the whole
     * list or read only its last entry, because earlier searches in the same test leave their
     * entries in it.
     */
    private val results = mutableListOf<SearchResult>()
    /**
     * Route destination shared by the route tests: a POI on taiKwun_b01_2F in venue taiKwun_v1. A
     * test below copies it with a floor the planner does not know.
     */
    private val hilltop = DirectPoint("Hilltop Dining Room", Coordinate(22.2814, 114.1587), "taiKwun_b01", "taiKwun_b01_2F", "taiKwun_v1", 2, DirectPoint.Type.POI, "taiKwun_p11")

    @Before
    fun setUp() {
        ReplacementServer.start()
        storeVerification(600_000)
        dropIn = activity.openView().getChildAt(0) as DropInView
        // The listeners below are read only after the venue is shown; each !! throws if its
        // listener is still null at that point.
        awaitIdling { dropIn.map.selectedVenueId == "taiKwun_v1" }
        // the app's search listeners do nothing with a result: these record it and close as the app does
        val category = DropInUISDKImpl.searchByCategoryEventListener!!
        DISdk.setSearchByCategoryEventListener(object : SearchByCategoryEventListener {
            override fun onResultClick(searchResult: SearchResult) { results += searchResult }
            // Closing goes to the listener that was there before, so Cancel still leaves the
            // screen, as the assertions on stack expect.
            override fun onClose(param: String?) = category.onClose(param)
        })
        val keyword = DropInUISDKImpl.searchByKeywordEventListener!!
        DISdk.setSearchByKeywordEventListener(object : SearchByKeywordEventListener {
            override fun onResultClick(searchResult: SearchResult) { results += searchResult }
            override fun onClose(param: String?) = keyword.onClose(param)
        })
    }

    @After
    fun tearDown() {
        activity.closeViews()
        // Stops the global Koin context so that the next test's view can start one again.
        stopKoin()
    }

    /**
     * Features of one source in the map's style. A missing source gives an empty list, so an
     * isEmpty check also passes once the source has been removed.
     */
    private fun features(source: String) = mapboxMap.style!!.getSourceAs<GeoJsonSource>(source)?.querySourceFeatures(null).orEmpty()

    @Test
    fun searchByCategoryFromTheVenueAndFromABuilding() {
        // The pair holds a category code and the name the screen shows for it.
        DropInUISDKImpl.venueEventListener!!.onSearchByCategory("taiKwun_v1", "facility.attractions" to "Attractions")
        idle()
        awaitTexts("Attractions", "Prison Yard", "Parade Ground", "Headquarters Block", "Barrack Block")
        assertTrue(texts().contains("G, Headquarters Block"))
        click("Prison Yard")
        click("Barrack Block")
        // Prison Yard gives a building with a POI, while Barrack Block gives only a building id.
        assertEquals(listOf(SearchResult.LocationResult("taiKwun_b01", "taiKwun_p03"), SearchResult.LocationResult("taiKwun_b02")), results)
        click("Cancel")
        // Cancel pops the search, leaving only the venue's page.
        assertEquals(listOf(VenueDetailRoute("taiKwun_v1")), stack)

        // from a building: its POIs only; the searched category comes first, then the selectable ones
        DropInUISDKImpl.buildingEventListener!!.onSearchByCategory("taiKwun_b02", "shopping" to "Shopping")
        idle()
        awaitTexts("Shopping", "Heritage Gift Shop")
        assertFalse(texts().contains("Design Store"))
        assertFalse(texts().contains("Headquarters Block"))
        // Switching category keeps the building scope: Parade Ground appears, but neither
        // taiKwun_b01's Prison Yard nor the earlier shopping result does.
        click("Attractions")
        awaitTexts("Parade Ground")
        assertFalse(texts().contains("Prison Yard") || texts().contains("Heritage Gift Shop"))
    }

    @Test
    fun searchByKeywordKeepsTheVenuesHistoryAcrossSearches() {
        DropInUISDKImpl.venueEventListener!!.onSearchByKeyword("taiKwun_v1")
        idle()
        awaitTexts("No search history")
        type("art")
        // places and buildings, the config's categories and the events whose names hold it
        awaitTexts("Contemporary Gallery", "Laundry Steps Theatre", "Headquarters Block", "Arts & Entertainment", "Contemporary Art Exhibition")
        click("Contemporary Gallery")
        // results also holds nothing older here, but last() keeps the check independent of earlier
        // clicks.
        assertEquals(SearchResult.LocationResult("taiKwun_b01", "taiKwun_p14"), results.last())
        click("Cancel")
        assertEquals(listOf(VenueDetailRoute("taiKwun_v1")), stack)

        // A second search on the same venue shows what the first left behind: the keyword and the
        // place that was clicked.
        DropInUISDKImpl.venueEventListener!!.onSearchByKeyword("taiKwun_v1")
        idle()
        awaitTexts("Previous searches", "art", "Contemporary Gallery")
        type("jazz")
        awaitTexts("Courtyard Jazz 2019")
        click("Courtyard Jazz 2019")
        // An event result carries the event id and a second id of its own.
        assertEquals(SearchResult.EventResult("taiKwun_e03", "taiKwun_e03_l1"), results.last())
        // an empty keyword asks nothing and shows the history again, the last search first
        type(" ")
        // For example, texts [.., "jazz", .., "art"] gives indexOf("jazz") = 2 and indexOf("art")
        // = 5, and 2 is in 0 until 5. A missing "jazz" gives -1, and a missing "art" gives the
        // empty range 0 until -1, so either case keeps waiting.
        awaitIdling { texts().indexOf("jazz") in 0 until texts().indexOf("art") }
        // five of many places until "see more"
        type("facility")
        awaitTexts("See more")
        val places = listOf("Headquarters Gate", "Barrack Gate", "Prison Yard", "Parade Ground", "Toilet G", "Toilet 1F")
        // Six places match but only five are listed before "See more".
        assertEquals(5, places.count { it in texts() })
        // and of the config's categories whose names hold it
        type("in")
        awaitTexts("See more")
        val categories = listOf("Shopping", "Arts & Entertainment", "Nursing room", "Baby changing", "Fire extinguisher", "Parking")
        assertEquals(5, categories.count { it in texts() })
        click("See more") // the categories'
        // After the click the sixth category appears as well.
        assertEquals(6, categories.count { it in texts() })
        type("zzz")
        awaitTexts("No results")
        // a code that the category tree lacks is matched by its code (another venue's page: its view model is new)
        dropIn.start(DropInUISDKImpl.config.copy(searchCategories = listOf("facility.vip_lounge"))) {}
        DropInUISDKImpl.venueEventListener!!.onSearchByKeyword("taiKwun_v2")
        idle()
        type("lounge")
        // With no name in the tree, the raw code itself is shown as the match.
        awaitTexts("Category results", "facility.vip_lounge")
    }

    @Test
    fun universalSearchPagesThroughResultsAndKeepsTheRegionsHistory() {
        // A region with bounds and the two venues that its suggestions and results cover.
        val region = RegionElement("HK", Bounds(22.27, 114.13, 22.29, 114.19), listOf("taiKwun_v1", "sheungWan_v1"))
        dropIn.naviController.navigateTo(UniversalSearchRoute(region))
        idle()
        awaitTexts("Suggestions", "Tai Kwun", "Sheung Wan Harbour Hall", "No search history")
        type("art")
        awaitTexts("Contemporary Gallery", "2F, Tai Kwun", "Laundry Steps Theatre", "Contemporary Art Exhibition", "Arts & Entertainment in Tai Kwun")
        click("Contemporary Gallery")
        // Unlike the venue search, a click here navigates to the POI's page rather than handing a
        // result to a listener.
        assertEquals(PoiDetailRoute("taiKwun_p14"), stack.last())
        dropIn.naviController.navigateUp()
        idle()
        awaitTexts("Previous searches", "Contemporary Gallery")

        // a first page of places, then all of them page by page
        type("a")
        awaitTexts("Wan Chai Market Hall", "See more")
        click("See more")
        awaitTexts("Load more")
        // Re-reads the screen on every call, so each wait below sees the list as it grows.
        val named = { texts().count { it.endsWith(", Tai Kwun") } }
        // The first page after "See more" shows ten places of Tai Kwun.
        awaitIdling { named() == 10 }
        click("Load more")
        awaitIdling { named() > 10 }
        awaitIdling { "Load more" !in texts() }
        // Fifteen Tai Kwun places match "a"; the one left out is noted beside the assertion.
        assertEquals(14, named()) // all but "Design Store"
    }

    @Test
    fun routeNavigationBetweenTwoFloorsPaintsStepsAndSwitchesMode() {
        DropInUISDKImpl.venueEventListener!!.onShopClick("taiKwun_p11")
        // A direction request from the POI page puts the route screen above it, which is why
        // Cancel later returns to the POI page.
        DropInUISDKImpl.poiEventListener!!.onDirect(hilltop, "taiKwun_v1")
        idle()
        awaitTexts("Walk", "Wheelchair")
        type("Prison")
        awaitTexts("Prison Yard")
        click("Prison Yard")
        awaitTexts("Start")
        // painted, with a marker where the route goes up
        assertTrue(features("maphive-route-line-source").isNotEmpty())
        // The route changes floor once, so exactly one transform feature is drawn, and its
        // direction is "up" (from G to 2F).
        assertEquals(listOf("up"), features(RouteOverlay.ROUTE_TRANSFORM_LAYER).map { it.getStringProperty("direction") })
        click("Start")
        awaitTexts("Take the stairs to 2F", "Arrive at Hilltop Dining Room")
        // Switching mode re-plans the route: the wheelchair route takes the elevator, and the
        // stairs step disappears.
        click("Wheelchair")
        awaitTexts("Take the elevator to 2F")
        assertFalse(texts().contains("Take the stairs to 2F"))
        click("Cancel")
        assertEquals(listOf(VenueDetailRoute("taiKwun_v1"), PoiDetailRoute("taiKwun_p11")), stack)
        // Leaving the route screen empties the line source and removes the transform layer.
        assertTrue(features("maphive-route-line-source").isEmpty())
        assertNull(mapboxMap.style!!.getLayer(RouteOverlay.ROUTE_TRANSFORM_LAYER))
    }

    @Test
    fun oneMapCarriesARouteThatLeavesTheBuildings() {
        // a view of its own, with OneMap on
        dropIn = DropInView(activity)
        // A separate DropInView replaces the one from setUp, so webView() and the helpers look at
        // this view.
        activity.setContentView(dropIn)
        val theatre = DirectPoint("Laundry Steps Theatre", Coordinate(22.2805, 114.1595), "taiKwun_b02", "taiKwun_b02_1F", "taiKwun_v1", 1, DirectPoint.Type.POI, "taiKwun_p15")
        // The callback receives the navigation controller and opens the route to the theatre
        // straight away.
        dropIn.start(DIConfig(showOneMap = true, language = DIConfig.Language.English)) { it.navigateTo(RouteNavigationRoute(theatre, "taiKwun_v1")) }
        idle()
        type("Cafe")
        awaitTexts("Courtyard Cafe")
        click("Courtyard Cafe")
        awaitTexts("Continue in OneMap")
        click("Continue in OneMap")
        awaitIdling { webView() != null }
        val webView = webView()!!
        val url = Uri.parse(shadowOf(webView).lastLoadedUrl)
        // The OneMap URL's end parameter is the destination as "lat,lon".
        assertEquals("22.2805,114.1595", url.getQueryParameter("end"))
        assertTrue(url.getQueryParameter("start")!!.isNotEmpty())
        val page = { shadowOf(webView).getJavascriptInterface(AndroidInterface.NAME) as AndroidInterface }
        // Called from a background thread and joined, as a page's calls into a JavaScript
        // interface come off the main thread.
        thread { page().goBack() }.join()
        awaitIdling { webView() == null && "Continue in OneMap" in texts() }

        // shown again for the same route: the page stays loaded
        webView.loadUrl("about:blank") // (a load by the screen would replace it)
        click("Continue in OneMap")
        awaitIdling { webView() != null }
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        // goInside closes the page and continues the route inside, which shows the arrival step.
        thread { page().goInside() }.join()
        awaitIdling { webView() == null }
        awaitTexts("Arrive at Laundry Steps Theatre")
    }

    private fun webView() = webViewIn(dropIn)

    @Test
    fun eventDetailShowsTheEventAndItsPlaces() {
        DropInUISDKImpl.poiEventListener!!.onEventClick("taiKwun_e01")
        idle()
        awaitTexts("Heritage Night Walk", "G, Tai Kwun", "Open", "A guided walk through the old police compound.", "Prison Yard", "Parade Ground")
        // Opening the event selects the floor where it is held.
        assertEquals("taiKwun_b01_G", dropIn.map.selectedFloor!!.id)
        click("Cancel")
        assertEquals(listOf(VenueDetailRoute("taiKwun_v1")), stack)
    }

    @Test
    fun unknownEventAndUnplannableRouteSayNothingWasFound() {
        // An id the server does not know, so loading fails on the event page.
        dropIn.naviController.navigateTo(EventDetailRoute("no_such_event"))
        idle()
        awaitTexts("About the event", "Failed to load")

        // a destination on a floor that the route planner does not know
        DropInUISDKImpl.poiEventListener!!.onDirect(hilltop.copy(levelId = "taiKwun_b01_9F"), "taiKwun_v1")
        idle()
        type("Prison")
        awaitTexts("Prison Yard")
        click("Prison Yard")
        awaitTexts("No route found", "Try another start point or another mode.")
        // With no route, the Start button is not shown.
        assertFalse(texts().contains("Start"))
    }
}

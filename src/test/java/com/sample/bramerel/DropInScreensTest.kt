/*
 * Opens each screen of the drop-in view as the Dart side would, then checks what the screen shows
 * and which route its controls push. setUp starts the SDK and overrides the Calendar in Koin with
 * a fixed noon, so the open and closed labels do not depend on the clock. It then opens the
 * sample's view. Tests reach a screen through a listener or the naviController, or they replace
 * the view with startOwn to try another config. opened() clicks a control and then navigates back,
 * so one test can try several controls from the same screen.
 */
package com.sample.bramerel

import com.bramerel.dropin.core.ui.screen.search.UniversalSearchRoute
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.DIConfig.PoiDetailInfo
import com.bramerel.dropin.api.DISdk
import com.bramerel.dropin.api.interfaces.INaviController
import com.bramerel.dropin.core.beans.Coordinate
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.beans.PoiInfo
import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.core.event.PoiEventListener
import com.bramerel.dropin.core.ui.DropInView
import com.bramerel.dropin.core.ui.screen.building.BuildingDetailRoute
import com.bramerel.dropin.core.ui.screen.event.EventDetailRoute
import com.bramerel.dropin.core.ui.screen.navigation.RouteNavigationRoute
import com.bramerel.dropin.core.ui.screen.poi.PoiDetailRoute
import com.bramerel.dropin.core.ui.screen.search.SearchByCategoryRoute
import com.bramerel.dropin.core.ui.screen.search.SearchByKeywordRoute
import com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute
import com.bramerel.dropin.impl.DropInUISDKImpl
import com.bramerel.dropin.startDropIn
import com.bramerel.map.auth.CognitoContext
import com.bramerel.map.auth.UserVerificationInfo
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.Locale

/**
 * The landing, venue, building and POI screens as the Dart side opens them, on the replacement server's
 * venue, on 2025-10-01 (a public holiday in Hong Kong) at noon.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en")
class DropInScreensTest : DropInSheet {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * This is a var because startOwn replaces the view the tests act on.
     */
    override lateinit var dropIn: DropInView

    @Before
    fun setUp() {
        startDropIn()
        // The factory builds a new Calendar for every request, each set to the same moment, so one
        // screen's reading cannot shift another's.
        loadKoinModules(module { factory { Calendar.getInstance().apply { set(2025, Calendar.OCTOBER, 1, 12, 0) } } })
        dropIn = activity.openView().getChildAt(0) as DropInView
    }

    @After
    fun tearDown() {
        activity.closeViews()
        stopKoin()
        // The locale is reset because a config language can change the process-wide default.
        Locale.setDefault(Locale.ENGLISH)
    }

    /** Clicks the control showing text, and gives the route it opened, going back to the screen. */
    private fun opened(text: String): Any? {
        val size = stack.size
        click(text)
        // If the click pushed nothing, the stack size is unchanged, so the result is null and
        // there is no navigation back. Otherwise the pushed route is returned and popped, and the
        // idle lets the earlier screen return.
        return stack.last().takeIf { stack.size > size }?.also { dropIn.naviController.navigateUp(); idle() }
    }

    /** A drop-in view of its own, started with config; navigate opens its first screen. */
    private fun startOwn(config: DIConfig, navigate: (INaviController) -> Unit) {
        // setContentView replaces the activity's content, so the sample's view is no longer the
        // one shown.
        dropIn = DropInView(activity).also { activity.setContentView(it) }
        // navigate receives the view's controller. An empty lambda leaves the view on the landing
        // page.
        dropIn.start(config, navigate)
        idle()
    }

    /**
     * This is the point the venue's Directions control hands on: a Venue-typed DirectPoint whose
     * poiId and venueId are both the venue's id.
     */
    private val venuePoint = DirectPoint("Tai Kwun", Coordinate(22.281, 114.159), type = DirectPoint.Type.Venue, poiId = "taiKwun_v1", venueId = "taiKwun_v1")

    @Test
    fun venueScreenShowsTheVenueItsPlacesAndEventsAndMarksTheEventsOnTheMap() {
        awaitTexts("Tai Kwun", "10 Hollywood Road", "Open", "Buildings", "Headquarters Block", "Places", "Prison Yard", "G, Headquarters Block",
            "Events", "Heritage Night Walk", "Search", "Directions", "Entrances")
        // the sample's config hides the share buttons
        assertFalse(texts().contains("Share") || texts().contains("Share location"))
        // Each position is paired with its floor id, so indoor and outdoor events can be told
        // apart.
        val marks = dropIn.map.bramerelPointAnnotations.map { it.options.position to it.options.floorId }
        assertEquals(4, marks.size)
        assertTrue(LatLng(22.28125, 114.15845) to "taiKwun_b01_1F" in marks)
        assertTrue(LatLng(22.28065, 114.1594) to null in marks) // outdoors
        // a tap on an event's marker opens the event
        val p = mapboxMap.projection.toScreenLocation(com.mapbox.mapboxsdk.geometry.LatLng(22.28065, 114.1594))
        // A DOWN and then an UP at the same point make a tap on the marker.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { dropIn.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, p.x, p.y, 0)) }
        idle()
        // A route opened from a marker carries a second id, unlike the one opened from the events
        // list below.
        assertEquals(listOf(VenueDetailRoute("taiKwun_v1"), EventDetailRoute("taiKwun_e01", "taiKwun_e01_l2")), stack)
    }

    @Test
    fun venueControlsOpenTheirRoutesThroughTheSamplesListener() {
        awaitTexts("Headquarters Block", "Courtyard Cafe", "Heritage Night Walk")
        // Each opened() call returns to the venue screen, so the next label can be found there.
        assertEquals(BuildingDetailRoute("taiKwun_b01"), opened("Headquarters Block"))
        assertEquals(PoiDetailRoute("taiKwun_p10"), opened("Courtyard Cafe"))
        assertEquals(SearchByKeywordRoute("taiKwun_v1"), opened("Search"))
        assertEquals(RouteNavigationRoute(venuePoint, "taiKwun_v1"), opened("Directions"))
        assertEquals(EventDetailRoute("taiKwun_e01"), opened("Heritage Night Walk"))
    }

    @Test
    fun buildingScreenShowsItsPlacesAndItsControlsOpenTheirRoutes() {
        DropInUISDKImpl.venueEventListener!!.onBuildingClick("taiKwun_b01")
        awaitTexts("Headquarters Block", "Tai Kwun · 10 Hollywood Road", "G", "1F", "2F", "Courtyard Cafe", "1F, Headquarters Block", "Closed", "Attractions")
        assertFalse(texts().contains("Barrack Gate")) // a place of the other building
        assertEquals(PoiDetailRoute("taiKwun_p13"), opened("Design Store"))
        // From the building screen, the category search is scoped to the building instead of the
        // venue.
        assertEquals(SearchByCategoryRoute(buildingId = "taiKwun_b01", category = "facility.attractions" to "Attractions"), opened("Attractions"))
        // The keyword search keeps the venue's id even when started from a building.
        assertEquals(SearchByKeywordRoute("taiKwun_v1"), opened("Search"))
        val building = DirectPoint("Headquarters Block", Coordinate(22.2813, 114.15865), "taiKwun_b01", "taiKwun_b01_G", "taiKwun_v1",
            type = DirectPoint.Type.Building, poiId = "taiKwun_b01")
        assertEquals(RouteNavigationRoute(building, "taiKwun_v1"), opened("Directions"))
        // close hands on the building: the sample goes to its venue
        assertEquals(VenueDetailRoute("taiKwun_v1"), opened("Cancel"))
    }

    @Test
    fun poiScreenShowsTheFieldsPhotosAndEventsOfThePlace() {
        DropInUISDKImpl.venueEventListener!!.onShopClick("taiKwun_p10")
        // Worked case: the hours run 08:00-22:00 every day, but "PH off" applies on the fixed
        // public holiday, so at noon the place shows Closed.
        awaitTexts("Courtyard Cafe", "Restaurants", "Closed", "Coffee and cakes by the parade ground.", "1F, Headquarters Block",
            "Opening hours", "Mo-Su 08:00-22:00; PH off", "+852 0000 0010", "https://cafe.example.org", "cafe@example.org",
            "Special hours", "Christmas Eve 2025-12-24 - 2025-12-24 08:00-16:00", "Takeaway", "OPERATIONAL", "Courtyard Jazz 2019")
        // The photo is found by its content description, which is the photo's id.
        assertTrue(shown().any { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("taiKwun_p10_ph1") })
        // the place is marked on the map, whose floor becomes the place's
        assertEquals(listOf(LatLng(22.28125, 114.15845)), dropIn.map.bramerelPointAnnotations.map { it.options.position })
        assertEquals("taiKwun_b01_1F", dropIn.map.selectedFloor?.id)
        assertEquals(EventDetailRoute("taiKwun_e03"), opened("Courtyard Jazz 2019"))
        val cafe = DirectPoint("Courtyard Cafe", Coordinate(22.28125, 114.15845), "taiKwun_b01", "taiKwun_b01_1F", "taiKwun_v1",
            type = DirectPoint.Type.POI, poiId = "taiKwun_p10")
        assertEquals(RouteNavigationRoute(cafe, "taiKwun_v1"), opened("Directions"))
        // close hands on the place: the sample goes to its building
        assertEquals(BuildingDetailRoute("taiKwun_b01"), opened("Cancel"))
    }

    @Test
    fun poiScreenShowsWhatTheConfigListsAndSharesThePlace() {
        val shared = mutableListOf<Any>()
        // copy keeps the rest of the sample's config, turns both share buttons on and lists only
        // the phone among the detail fields.
        startOwn(DropInUISDKImpl.config.copy(
            shareButtonDisplay = true, showShareLocationButton = true, poiDetailInfos = listOf(PoiDetailInfo.Phone)
        )) { it.navigateTo(PoiDetailRoute("taiKwun_p10")) }
        // Replaces the sample's POI listener with one that records both kinds of share. Its other
        // callbacks do nothing.
        DISdk.setPoiEventListener(object : PoiEventListener {
            override fun onEventClick(eventId: String) {}
            override fun onShare(param: PoiInfo, link: String) { shared += param to link }
            override fun onShareLocation(shareLocationInfo: ShareLocationInfo, link: String) { shared += shareLocationInfo to link }
            override fun onDirect(desPoint: DirectPoint, boundVenueId: String) {}
            override fun onClose(param: PoiInfo?) {}
        })
        awaitTexts("Courtyard Cafe", "+852 0000 0010", "Share", "Share location")
        // Fields left out of poiDetailInfos are not shown.
        assertFalse(texts().any { it in listOf("https://cafe.example.org", "Coffee and cakes by the parade ground.", "1F, Headquarters Block") })
        // No node has a content description, so no photo is shown.
        assertFalse(shown().any { SemanticsProperties.ContentDescription in it.config })
        opened("Share")
        opened("Share location")
        // Each click calls the listener once, in click order. The location's info takes latitude
        // first, while its link puts the longitude first.
        assertEquals(listOf(
            PoiInfo("taiKwun_p10", "Courtyard Cafe", "taiKwun_b01", "taiKwun_v1", "1F", "taiKwun_b01_1F", Coordinate(22.28125, 114.15845))
                to "https://anywhere.bramerel.com/poi/taiKwun_p10?from=share",
            ShareLocationInfo(22.28125, 114.15845, "taiKwun_b01", "taiKwun_b01_1F", "taiKwun_v1")
                to "https://anywhere.bramerel.com/location?lng=114.15845&lat=22.28125&buildingId=taiKwun_b01&floorId=taiKwun_b01_1F&from=share"
        ), shared)
    }

    @Test
    fun landingPageShowsTheVenuesOfTheRegionUntilTheFirstRoute() {
        startOwn(DropInUISDKImpl.config) {}
        awaitTexts("Explore a venue", "Suggestions", "Venues")
        // the config's venue is recommended; the other venues lie outside restrictBounds
        assertEquals(2, texts().count { it == "Tai Kwun" })
        // A single marker is drawn, since only this venue lies inside restrictBounds.
        assertEquals(listOf(LatLng(22.281, 114.159)), dropIn.map.bramerelPointAnnotations.map { it.options.position })
        // both lists write an address alike
        assertEquals(2, texts().count { it == "10 Hollywood Road" })
        // universal search over the venues' region, closed back to the landing page
        click("Search")
        // single() works because the landing page is not itself a route, so the search is the only
        // entry on the stack.
        assertEquals("HK", (stack.single() as UniversalSearchRoute).region.id)
        awaitTexts("HK")
        click("Cancel")
        assertEquals(emptyList<Any>(), stack)
        awaitTexts("Explore a venue")
        assertEquals(VenueDetailRoute("taiKwun_v1"), opened("Tai Kwun"))
    }

    @Test
    fun aConfigInJapaneseShowsTheLandingPageInJapanese() {
        // The config's language takes precedence over the "en" qualifier given to the test.
        startOwn(DropInUISDKImpl.config.copy(language = DIConfig.Language.Japanese)) {}
        awaitTexts("施設を探す", "地図上または下の一覧から施設を選んでください", "検索")
        // No English label is left on the page.
        assertFalse(texts().any { it in listOf("Explore a venue", "Search") })
    }

    @Test
    fun unknownIdsAndFailedRequestsShowTheScreensError() {
        // The server knows neither id, so each screen shows its id together with the load error.
        dropIn.naviController.navigateTo(VenueDetailRoute("nowhere_v9"))
        awaitTexts("Venue", "nowhere_v9", "Failed to load")
        dropIn.naviController.navigateTo(PoiDetailRoute("nowhere_p9"))
        awaitTexts("Details", "nowhere_p9", "Failed to load")
        // the token has run out and the licence check refuses a new one: the requests fail
        CognitoContext.setVerificationInfo(UserVerificationInfo("old", 0, 0))
        // This id is known, so the error here comes from the failed requests.
        dropIn.naviController.navigateTo(BuildingDetailRoute("taiKwun_b01"))
        awaitTexts("Details", "taiKwun_b01", "Failed to load")
    }
}

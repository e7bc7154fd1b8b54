/*
 * Drives the embedded map view through the two entry points the Dart side uses: creation
 * parameters handed to the activity's openView, and method calls on the view's channel, whose
 * replies call() turns into strings such as "success 1" or "error -1". Each test opens a view and
 * lets the main looper run with idle. It then checks the drop-in view's navigation stack and the
 * process-wide DropInUISDKImpl config and listeners. That SDK state, the Koin context and the
 * default locale outlive a test, so tearDown closes the views and resets each of them before the
 * next test runs.
 */
package com.sample.bramerel

import android.content.MutableContextWrapper
import android.widget.FrameLayout
import com.bramerel.dropin.api.DIConfig.Language
import com.bramerel.dropin.core.beans.BuildingInfo
import com.bramerel.dropin.core.beans.Coordinate
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.beans.PoiInfo
import com.bramerel.dropin.core.beans.SearchResult
import com.bramerel.dropin.core.ui.DropInView
import com.bramerel.dropin.core.ui.screen.building.BuildingDetailRoute
import com.bramerel.dropin.core.ui.screen.event.EventDetailRoute
import com.bramerel.dropin.core.ui.screen.navigation.RouteNavigationRoute
import com.bramerel.dropin.core.ui.screen.poi.PoiDetailRoute
import com.bramerel.dropin.core.ui.screen.search.SearchByCategoryRoute
import com.bramerel.dropin.core.ui.screen.search.SearchByKeywordRoute
import com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute
import com.bramerel.dropin.impl.DropInUISDKImpl
import com.bramerel.positioning.storeVerification
import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.ReplacementServer
import java.util.Locale

/** Drives the map view as the Dart side does: through MainActivity's registry and the view's channel. */
@RunWith(RobolectricTestRunner::class)
class BramerelMapViewTest : DropInSheet {
    /**
     * setup() takes the activity through create, start and resume, so its Flutter engine and
     * messenger exist before any view is opened.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private lateinit var frame: FrameLayout
    /**
     * This is read from the frame on every access rather than stored. After changeLanguage
     * replaces the child, dropIn and the sheet helpers therefore act on the new view.
     */
    override val dropIn get() = frame.getChildAt(0) as DropInView
    /**
     * This destination is handed to onDirect and then expected inside RouteNavigationRoute, so the
     * same value must go in and come out.
     */
    private val point = DirectPoint("Gate", Coordinate(22.28, 114.15), type = DirectPoint.Type.POI, poiId = "p9")

    @After
    fun tearDown() {
        activity.closeViews()
        // Koin's context is global, so it is stopped here instead of being left running for the
        // next test.
        stopKoin()
        // changeLanguage sets the default locale; the venue's data stays unloaded for the other tests
        Locale.setDefault(Locale.ENGLISH)
        // The server-backed tests call storeVerification() with its default, and passing 0 here
        // sets it back before the next test.
        storeVerification(0)
    }

    /**
     * The parameters default to creationParams. Passing null, or a map without a required key,
     * makes openView throw, which missingCreationParameterThrows relies on. The 100 ms idle lets
     * the venue screen appear before any assertion.
     */
    private fun open(p: Map<String, Any?>? = creationParams) {
        frame = activity.openView(p)
        idle(100)
    }

    /**
     * Sends the method on the view's channel through the engine's messenger and records whichever
     * callback runs as "success <result>", "error <code>" or "notImplemented". If no callback has
     * run by the end of the 100 ms idle, reply stays empty.
     */
    private fun call(method: String, args: Any?): String {
        var reply = ""
        MethodChannel(activity.flutterEngine.dartExecutor.binaryMessenger, "bramerel_0").invokeMethod(method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "success $result" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        idle(100)
        return reply
    }

    /** Lets the sheet show what a listener opened first. */
    override fun click(text: String) {
        idle(100)
        super.click(text)
    }

    @Test
    fun creationParametersOpenTheVenueAndThePoiOneSecondLater() {
        // Adding type=poi makes the view open the POI as well. With the plain parameters used
        // elsewhere, only the venue route opens.
        open(creationParams + ("type" to "poi"))
        assertEquals(150, DropInUISDKImpl.bottomSheetPeekHeight)
        assertEquals(Language.English, DropInUISDKImpl.config.language)
        assertTrue(DropInUISDKImpl.config.restrictBounds!!.run { southwestLat < northeastLat && southwestLng < northeastLng })
        assertEquals(listOf(VenueDetailRoute("taiKwun_v1")), stack)
        assertTrue(texts().toString(), texts().containsAll(listOf("Venue", "taiKwun_v1", "Cancel")))
        // the sheet peeks 150dp: its 20dp handle, then the title
        val title = shown().first { "Venue" in texts(listOf(it)) }
        // Worked numbers: a peek of 150dp minus the 20dp handle leaves the title 130dp above the
        // view's bottom. At density 2 that is 260 px above dropIn.height, checked with a 1 px
        // tolerance.
        assertEquals(dropIn.height - 130 * activity.resources.displayMetrics.density, title.boundsInRoot.top, 1f)
        // After open's 100 ms plus these 800 ms, the POI has not opened yet. The next 100 ms
        // crosses one second and pushes PoiDetailRoute above the venue.
        idle(800)
        assertEquals(1, stack.size)
        idle(100)
        assertEquals(listOf(VenueDetailRoute("taiKwun_v1"), PoiDetailRoute("poi_1")), stack)
        assertTrue(texts().containsAll(listOf("Details", "poi_1")))
    }

    @Test
    fun showPoiOpensThePoi() {
        open()
        // Only the key "mapId" is accepted. The key "id" or null arguments give error -1 and push
        // nothing, as the stack size of 2 afterwards shows.
        assertEquals("success 1", call("showPoi", mapOf("mapId" to "p2")))
        assertEquals(PoiDetailRoute("p2"), stack.last())
        assertEquals("error -1", call("showPoi", mapOf("id" to "p3")))
        assertEquals("error -1", call("showPoi", null))
        assertEquals(2, stack.size)
    }

    @Test
    fun showVenueOpensTheVenue() {
        open()
        assertEquals("success 1", call("showVenue", mapOf("mapId" to "v2")))
        assertEquals(VenueDetailRoute("v2"), stack.last())
        // An empty map has no mapId and is refused the same way.
        assertEquals("error -1", call("showVenue", emptyMap<String, Any>()))
        assertEquals(2, stack.size)
    }

    @Test
    fun changeLanguageRebuildsTheViewWithoutThePoiAgain() {
        open(creationParams + ("type" to "poi"))
        // Waits past the one-second delay so that the POI is on the stack before the language
        // changes.
        idle(1000)
        val old = dropIn
        assertEquals("success 1", call("changeLanguage", mapOf("language" to "zh")))
        // The frame still holds exactly one child, so the old view has been replaced rather than
        // left beneath the new one.
        assertEquals(1, frame.childCount)
        assertNotSame(old, dropIn)
        assertEquals(Language.TraditionalChineseHK, DropInUISDKImpl.config.language)
        // A second later only the venue is shown: the rebuilt view reopens the venue but not the
        // delayed POI.
        idle(1000)
        assertEquals(listOf(VenueDetailRoute("taiKwun_v1")), stack)
        // the listeners move the new view
        DropInUISDKImpl.venueEventListener!!.onBuildingClick("b1")
        assertEquals(BuildingDetailRoute("b1"), stack.last())
        val current = dropIn
        // Null arguments are refused, and the view is not rebuilt.
        assertEquals("error -1", call("changeLanguage", null))
        assertEquals(current, dropIn)
    }

    @Test
    fun categoriesAreShownByTheirNamesInTheLanguageChosen() {
        ReplacementServer.start()
        storeVerification()
        open()
        awaitTexts("Entrances", "Attractions")
        call("showPoi", mapOf("mapId" to "taiKwun_p10"))
        awaitTexts("Courtyard Cafe", "Restaurants", "Takeaway")
        // "cn" selects Simplified Chinese, so the category names are re-read in that script and
        // the click must use the Chinese label.
        call("changeLanguage", mapOf("language" to "cn"))
        awaitTexts("入口", "景点")
        click("景点")
        // The route pairs the category key with the name that was shown.
        assertEquals(SearchByCategoryRoute(venueId = "taiKwun_v1", category = "facility.attractions" to "景点"), stack.last())
    }

    @Test
    fun searchByKeywordFindsTheCategoriesByTheirNames() {
        ReplacementServer.start()
        storeVerification()
        open()
        click("Search")
        // Each query is checked against its own expected texts: first a category name, then a word
        // matching places, then one that matches nothing.
        type("Restrooms")
        awaitTexts("Category results", "Restrooms")
        type("toilet")
        awaitTexts("Toilet facilities", "Toilet G")
        type("zzz")
        awaitTexts("No results")
        // After the switch, the search control and its result headings are in Traditional Chinese,
        // so the click and the query use Chinese text.
        call("changeLanguage", mapOf("language" to "zh"))
        click("搜尋")
        type("洗手間")
        awaitTexts("類別結果", "洗手間", "洗手間 G")
    }

    @Test
    fun changeLanguageShowsTheVenuePageInChinese() {
        ReplacementServer.start()
        storeVerification()
        open()
        call("changeLanguage", mapOf("language" to "zh"))
        // "zh" and "cn" write the same labels in different scripts, which is how these assertions
        // tell the two languages apart. The Cancel label is the same in both.
        awaitTexts("搜尋", "路線指引", "建築物", "地點", "活動", "取消")
        call("changeLanguage", mapOf("language" to "cn"))
        awaitTexts("搜索", "路线指引", "建筑物", "地点", "活动", "取消")
    }

    @Test
    fun languageCodesAreTranscoded() {
        open()
        // "fr" has no mapping of its own and falls back to SystemLanguage, just as "system" does.
        mapOf("en" to Language.English, "zh" to Language.TraditionalChineseHK, "cn" to Language.SimplifiedChinese,
            "system" to Language.SystemLanguage, "fr" to Language.SystemLanguage).forEach { (code, language) ->
            call("changeLanguage", mapOf("language" to code))
            // The code is passed as the assertion message, so a failure names the code that was
            // mapped wrongly.
            assertEquals(code, language, DropInUISDKImpl.config.language)
        }
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        open()
        // showBuilding is not handled by the channel, so the answer is notImplemented rather than
        // an error.
        assertEquals("notImplemented", call("showBuilding", mapOf("mapId" to "b1")))
    }

    @Test
    fun missingCreationParameterThrows() {
        // Both a map without "height" and no parameters at all throw NullPointerException from
        // openView.
        assertThrows(NullPointerException::class.java) { open(creationParams - "height") }
        assertThrows(NullPointerException::class.java) { open(null) }
    }

    @Test
    fun venueFlow() {
        ReplacementServer.start()
        storeVerification()
        open()
        awaitTexts("Attractions")
        // Clicking a category on the venue screen opens a search by that category, scoped to the
        // venue.
        click("Attractions")
        assertEquals(SearchByCategoryRoute(venueId = "taiKwun_v1", category = "facility.attractions" to "Attractions"), stack.last())
        val venue = DropInUISDKImpl.venueEventListener!!
        venue.onBuildingClick("b1")
        assertEquals(BuildingDetailRoute("b1"), stack.last())
        venue.onShopClick("p1")
        assertEquals(PoiDetailRoute("p1"), stack.last())
        venue.onSearchByKeyword("taiKwun_v1")
        assertEquals(SearchByKeywordRoute("taiKwun_v1"), stack.last())
        venue.onDirect(point, "taiKwun_v1")
        assertEquals(RouteNavigationRoute(point, "taiKwun_v1"), stack.last())
        // showVenue puts a venue screen on top, so the Cancel clicked next is that screen's own.
        call("showVenue", mapOf("mapId" to "taiKwun_v1"))
        assertFalse(activity.isFinishing)
        click("Cancel")
        // Cancel on the venue screen finishes the hosting activity.
        assertTrue(activity.isFinishing)
        // a view made in a MutableContextWrapper finishes the activity it wraps
        val other = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The factory is given a wrapper instead of the activity itself, yet onClose(null) still
        // finishes the wrapped activity.
        BramerelMapViewFactory(other.flutterEngine.dartExecutor.binaryMessenger).create(MutableContextWrapper(other), 1, creationParams)
        DropInUISDKImpl.venueEventListener!!.onClose(null)
        assertTrue(other.isFinishing)
    }

    @Test
    fun buildingFlow() {
        open()
        val building = DropInUISDKImpl.buildingEventListener!!
        building.onSearchByCategory("b1", "shopping" to "Shopping")
        assertEquals(SearchByCategoryRoute(buildingId = "b1", category = "shopping" to "Shopping"), stack.last())
        // A close without building info leaves the stack unchanged. A close with info opens the
        // venue named in its second field, here v7.
        building.onClose(null)
        assertEquals(2, stack.size)
        building.onClose(BuildingInfo("b1", "v7", "Block 1", "Hollywood Road"))
        assertEquals(VenueDetailRoute("v7"), stack.last())
    }

    @Test
    fun poiFlow() {
        open()
        val poi = DropInUISDKImpl.poiEventListener!!
        poi.onEventClick("e1")
        assertEquals(EventDetailRoute("e1"), stack.last())
        // Cancel on the event screen pops it, leaving only the venue.
        click("Cancel")
        assertEquals(1, stack.size)
        poi.onDirect(point, "taiKwun_v1")
        assertEquals(RouteNavigationRoute(point, "taiKwun_v1"), stack.last())
        // Closing with a POI's info opens the building from its third field, here b2.
        poi.onClose(PoiInfo("p1", "Shop", "b2", "v1", "G", "f1", Coordinate(22.28, 114.15)))
        assertEquals(BuildingDetailRoute("b2"), stack.last())
    }

    @Test
    fun navigationCloseGoesBack() {
        open()
        DropInUISDKImpl.poiEventListener!!.onDirect(point, "taiKwun_v1")
        // Cancel on the navigation screen pops back to the venue.
        click("Cancel")
        assertEquals(listOf(VenueDetailRoute("taiKwun_v1")), stack)
        // from the first route, back to the landing page
        DropInUISDKImpl.navigationEventListener!!.onClose(null)
        // An empty stack is the landing page.
        assertEquals(emptyList<Any>(), stack)
    }

    @Test
    fun searchCloseGoesBackAndResultsDoNothing() {
        open()
        DropInUISDKImpl.venueEventListener!!.onSearchByKeyword("taiKwun_v1")
        awaitTexts("Restrooms")
        // Clicking a keyword result pushes nothing, so the search route stays on top.
        click("Restrooms")
        assertEquals(SearchByKeywordRoute("taiKwun_v1"), stack.last())
        click("Cancel")
        DropInUISDKImpl.venueEventListener!!.onSearchByCategory("taiKwun_v1", "shopping" to "Shopping")
        // A category result click pushes nothing either, so the stack stays at venue plus search.
        DropInUISDKImpl.searchByCategoryEventListener!!.onResultClick(SearchResult.LocationResult(poiId = "p1"))
        assertEquals(2, stack.size)
        DropInUISDKImpl.searchByCategoryEventListener!!.onClose("taiKwun_v1")
        assertEquals(listOf(VenueDetailRoute("taiKwun_v1")), stack)
    }

    @Test
    fun mapTaps() {
        open()
        val map = DropInUISDKImpl.mapEventListener!!
        map.onBuildingClick("b1")
        // A map tap opens BuildingDetailRoute with false as its second argument, unlike the routes
        // the listeners open.
        assertEquals(BuildingDetailRoute("b1", false), stack.last())
        map.onPoiClick("p1")
        assertEquals(PoiDetailRoute("p1"), stack.last())
        // A tap on empty map pops back to the venue. A second tap on the venue screen changes
        // nothing.
        map.onMapClick(Coordinate(22.28, 114.15))
        assertEquals(listOf(VenueDetailRoute("taiKwun_v1")), stack)
        map.onMapClick(Coordinate(22.28, 114.15))
        assertEquals(1, stack.size)
        map.onVenueClick("v2")
        assertEquals(VenueDetailRoute("v2"), stack.last())
        // no taps open screens while a route is in the back stack
        DropInUISDKImpl.venueEventListener!!.onDirect(point, "v2")
        DropInUISDKImpl.poiEventListener!!.onClose(PoiInfo("p1", "Shop", "b2", "v1", "G", "f1", Coordinate(22.28, 114.15)))
        map.onPoiClick("p3")
        map.onBuildingClick("b3")
        map.onVenueClick("v3")
        assertEquals(BuildingDetailRoute("b2"), stack.last())
        // A map click then returns to venue v2, leaving neither the building nor the route on top.
        map.onMapClick(Coordinate(22.28, 114.15))
        assertEquals(VenueDetailRoute("v2"), stack.last())
    }
}

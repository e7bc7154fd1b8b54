/*
 * Tests the converters that turn repository models (POIs, events, venues, stored search history)
 * into UI, direct-point and map types. It also covers the locale handling that picks localized
 * names, and the share links, bounding-box geometry and floor lookups. Models come from the
 * repositories in Koin, which startDropIn starts for each test, and @Config pins resources to
 * English. @After stops Koin and resets the SDK config and the default Locale, because tests
 * change both and both are global.
 */
package com.bramerel.dropin.core.utils

import androidx.core.graphics.drawable.toBitmap
import coil.ImageLoader
import coil.request.ImageRequest
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.constant.IconUrls
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.R
import com.bramerel.dropin.call
import com.bramerel.dropin.core.beans.*
import com.bramerel.dropin.core.data.db.*
import com.bramerel.dropin.core.data.remote.model.*
import com.bramerel.dropin.core.data.remote.repository.*
import com.bramerel.dropin.core.marker.PoiMarker
import com.bramerel.dropin.impl.DropInUISDKImpl
import com.bramerel.dropin.koin
import com.bramerel.dropin.startDropIn
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.findFloor
import unnamed.hasFloor
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en")
class DataConvertersTest {
    /**
     * Base of every icon and photo URL that the fixture data produces; the converters append a
     * style folder and a file name.
     */
    private val images = "http://127.0.0.1:18480/images/"

    @Before
    fun start() = startDropIn()

    @After
    fun stop() {
        stopKoin()
        DropInUISDKImpl.config = DIConfig()
        Locale.setDefault(Locale.ENGLISH)
    }

    /**
     * Fetches the event used by several tests; getOrThrow fails the test if the fetch fails.
     */
    private fun event() = call { koin<EventRepository>().getEventByEventId("taiKwun_e01") }.getOrThrow()

    @Test
    fun modelsBecomeDropInPointsInfosAndMarkers() {
        val poi = call { koin<PoiRepository>().getRichPoiById("taiKwun_p10") }.getOrThrow()
        assertEquals(DirectPoint("Courtyard Cafe", Coordinate(22.28125, 114.15845), "taiKwun_b01", "taiKwun_b01_1F", "taiKwun_v1",
            type = DirectPoint.Type.POI, poiId = "taiKwun_p10"), poi.toDirectPoint())
        // toPoiInfo puts the floor name "1F" beside the floor id.
        assertEquals(PoiInfo("taiKwun_p10", "Courtyard Cafe", "taiKwun_b01", "taiKwun_v1", "1F", "taiKwun_b01_1F", Coordinate(22.28125, 114.15845)), poi.toPoiInfo())
        // With style "default", the icon pair is the category's marker image plus a default image.
        assertEquals(IconUrls(images + "default/marker/restaurants.png", images + "default/marker/default.png"), poi.toMarkers("default").icon)
        // a customized icon is drawn on a copy of the background, which stays as loaded
        val app = RuntimeEnvironment.getApplication()
        // Loads poi_marker_bg anew through the Koin ImageLoader on each call, scaled to 108×126,
        // so the background can be compared with the drawn marker.
        val background = { call { koin<ImageLoader>().execute(ImageRequest.Builder(app).data(R.drawable.poi_marker_bg).build()) }.drawable!!.toBitmap(108, 126) }
        // Centre pixel of the plain background.
        val centre = background().getPixel(54, 54)
        val marker = PoiMarker("p", 0.0, 0.0, poi.toMarkers("default").icon, buildingId = null, floorId = null, customizedIcon = images + "pois/p10/photo_small.png")
        val drawn = call { marker.drawMarker(app) }
        // The drawn marker keeps the background's 108×126 size.
        assertEquals(108 to 126, drawn.width to drawn.height)
        assertNotEquals(centre, drawn.getPixel(54, 54))
        assertEquals(centre, background().getPixel(54, 54))
        // With style "tk", the permanent annotation takes its images from the icon folder instead
        // of the marker folder, and it carries the floor id and POI id.
        assertEquals(IMapController.PointAnnotation(LatLng(22.28125, 114.15845), "taiKwun_b01_1F", "taiKwun_p10",
            IconUrls(images + "tk/icon/restaurants.png", images + "tk/icon/default.png")), poi.toPermanentPointAnnotation("tk"))

        val event = event()
        assertEquals(EventInfo("taiKwun_e01", "taiKwun_v1", "Heritage Night Walk"), event.toEventInfo())
        // the outdoor location has no building or floor: those of the first location stand in
        assertEquals(DirectPoint("Heritage Night Walk", Coordinate(22.28065, 114.1594), "taiKwun_b01", "taiKwun_b01_G", "taiKwun_v1",
            type = DirectPoint.Type.Event, poiId = "taiKwun_e01"), event.toDirectPoint("taiKwun_e01_l2"))
        // One marker per location: the first has a floor and ordinal 0, and the outdoor one has
        // null for both.
        assertEquals(listOf("taiKwun_b01_G" to 0, null to null), event.toMarkers().map { it.floorId to it.ordinal })
        // The outdoor marker carries the event's small icon as its photo.
        assertEquals(images + "events/e01/icon_small.png", event.toMarkers()[1].photoUrl)

        val venue = call { koin<VenueRepository>().getVenueDetails(listOf("taiKwun_v1")) }.getOrThrow().single()
        val info = venue.toBramerelUIVenueInfo()
        // Bounds here lists the smaller latitude and longitude first, then the larger pair.
        assertEquals(VenueInfo("Tai Kwun", "taiKwun_v1", "10 Hollywood Road", Bounds(22.2802, 114.1581, 22.2818, 114.16), info.buildings), info)
        assertEquals(BuildingInfo("taiKwun_b01", "taiKwun_v1", "Headquarters Block", "10 Hollywood Road"), info.buildings[0])
        // a building without a building name is named by its name
        assertEquals("1F, Headquarters Block", poi.contractFloorAndVenueBuildingName(venue.buildings.map { it.copy(buildingName = null) }))
        // The library's from() takes north, east, south, west, so 22.29/114.19 is the northeast
        // corner.
        val bounds = com.mapbox.mapboxsdk.geometry.LatLngBounds.from(22.29, 114.19, 22.27, 114.13)
        // Both paths give the same bounds.
        assertEquals(Bounds(22.27, 114.13, 22.29, 114.19).toBramerelLatLngBounds(), bounds.convertToBramerelLatLngBounds())
        val venueInfos = call { koin<VenueRepository>().searchVenueByBounds("", bounds.convertToBramerelLatLngBounds(), 1, 10) }!!.venueInfoList
        val markers = venueInfos.toMarkers()
        // The marker's point is not the midpoint of the venue bounds, whose longitude would be
        // 114.15905.
        assertEquals(22.281 to 114.159, markers.first { it.id == "taiKwun_v1" }.let { it.lat to it.lon })
        // toVenues turns the markers back into the same venue infos.
        assertEquals(venueInfos, markers.toVenues())
    }

    @Test
    fun storedSearchHistoryBecomesItems() {
        val name = StringWithLocale("Cafe", en = "Cafe")
        // rawData for a POI item: its id, floor id and location as JSON.
        val poiInfo = """{"id":"taiKwun_p10","floorId":"taiKwun_b01_1F","location":{"lat":22.28,"lon":114.15}}"""
        // searchType 0 is read as a POI item, and the stored category becomes defaultCategory.
        val poi = UniversalSearchHistory(searchTag = "t", searchType = 0, rawData = poiInfo, name = name, id = "taiKwun_p10", category = "restaurants").toPoiItem()
        assertEquals("restaurants", poi.defaultCategory)
        assertEquals("taiKwun_b01_1F", poi.data!!.floorId)
        // The floor id comes from rawData, but floor stays null.
        assertNull(poi.floor)
        val venue = UniversalSearchHistory(searchTag = "t", searchType = 1, name = null, id = "v", region = "HK").toVenueItem()
        // A null name becomes defaultStringWithLocale, and with no rawData the data is null.
        assertEquals(defaultStringWithLocale to null, venue.name to venue.data)
        // rawData holds the Gson form of a fetched event, which toEventItem parses back.
        val event = UniversalSearchHistory(searchTag = "t", searchType = 2, rawData = Gson().toJson(event()), name = name, id = "taiKwun_e01", locationId = "l").toEventItem()
        assertEquals("Heritage Night Walk", event.data!!.getNameWithLocale())
        val category = UniversalSearchHistory(searchTag = "t", searchType = 3, name = name, id = "c", venueName = StringWithLocale("Tai Kwun")).toCategoryItem()
        // A category and venue id that were never given come back as empty strings, not null;
        // venueName is taken from the history.
        assertEquals(listOf("", "", "Tai Kwun"), listOf(category.category, category.venueId, category.venueName))
    }

    @Test
    fun localeFollowsTheChosenLanguage() {
        val app = RuntimeEnvironment.getApplication()
        val event = event()
        // setLocale changes both the JVM default Locale and the app's resource configuration.
        setLocale(app, DIConfig.Language.SimplifiedChinese)
        assertEquals(Locale.SIMPLIFIED_CHINESE, Locale.getDefault())
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.resources.configuration.locales[0])
        assertEquals("文物夜游", event.getNameWithLocale())
        // The address reads floor, comma, venue name in the current language.
        assertEquals("G, 大馆", event.getAddressWithLocale("G"))
        // a missing floor or venue name is left out
        assertEquals("大馆", event.getAddressWithLocale(null))
        // A venue name whose default and zh-Hans values are both null.
        val unnamed = event.copy(venueName = Gson().fromJson("""{"default":null,"zh-Hans":null}""", StringWithLocale::class.java))
        // Only the floor is left, with no comma.
        assertEquals("G", unnamed.getAddressWithLocale("G"))
        setLocale(app, DIConfig.Language.TraditionalChineseHK)
        assertEquals("文物夜遊", event.getNameWithLocale())
        // The address also follows the language, here taking the zh-Hant street.
        assertEquals("荷李活道", event.venueAddress.getAddressWithLocale().street)
        setLocale(app, DIConfig.Language.Japanese)
        // no Japanese text: the English name, the default address, the category's hard-coded name
        assertEquals("Heritage Night Walk", event.getNameWithLocale())
        assertEquals("Hollywood Road", event.venueAddress.getAddressWithLocale().street)
        val category = CategoryTreeResult("c", "restaurants", Title(null, null, "Restaurants", null, null, null), "poi", null, emptyList())
        assertEquals("レストラン", category.getNameWithLocale())

        // The keyword "tai" matches exactly one venue in these bounds.
        val venueInfo = call { koin<VenueRepository>().searchVenueByBounds("tai", Bounds(22.27, 114.13, 22.29, 114.19).toBramerelLatLngBounds(), 1, 10) }!!
        val address = venueInfo.venueInfoList.single().getMultiLanguageAddress()
        // getMultiLanguageAddress fills every language: missing Japanese and Korean parts become
        // empty strings, not null.
        assertEquals(listOf("10", "Hollywood Road", "", ""), listOf(address.default.housenumber, address.en!!.street, address.ja!!.street, address.ko!!.housenumber))
    }

    @Test
    fun shareLinksPointsAndFloors() {
        val pin = ShareLocationInfo(22.28, 114.15, "taiKwun_b01", "taiKwun_b01_G", "taiKwun_v1")
        val factory = ShareLinkFactory()
        // With the default config, the link has no project segment and keeps the type and id.
        assertEquals("https://anywhere.bramerel.com/venue/v1?from=share", factory.buildShareLink("venue", "v1"))
        // A project config adds its name as the first path segment.
        DropInUISDKImpl.config = DIConfig(projectConfig = DIConfig.ProjectConfig("tk"))
        // A location link gives lng before lat, then the building and floor ids; the pin's venue
        // id is not used.
        assertEquals("https://anywhere.bramerel.com/tk/location?lng=114.15&lat=22.28&buildingId=taiKwun_b01&floorId=taiKwun_b01_G&from=share", factory.buildShareLink(pin))
        assertEquals("https://anywhere.bramerel.com/tk/poi/p1?from=share", factory.buildShareLink("poi", "p1"))
        // With a project set, a venue link drops the type and id and leaves the project root.
        assertEquals("https://anywhere.bramerel.com/tk?from=share", factory.buildShareLink("venue", "v1"))

        // Bbox takes latitudes and longitudes, while RoutePlanningPoint takes longitude first.
        val bbox = Bbox(22.28, 114.15, 22.29, 114.16)
        // A point on the corner counts as inside, so the edges are inclusive.
        assertTrue(RoutePlanningPoint(114.15, 22.29).isIn(bbox))
        // 114.1601 lies just east of the 114.16 edge.
        assertFalse(RoutePlanningPoint(114.1601, 22.285).isIn(bbox))
        // A point inside the box is 0 from it.
        assertEquals(0.0, RoutePlanningPoint(114.155, 22.285).distanceTo(bbox), 1e-6)
        // distanceTo also accepts the map SDK's own Bbox type.
        assertEquals(1113.0, RoutePlanningPoint(114.155, 22.295).distanceTo(com.bramerel.map.mapxusmap.api.services.model.Bbox(22.28, 114.15, 22.29, 114.16)), 2.0)

        // FloorInfo arguments are id, name and ordinal.
        val floors = listOf(FloorInfo("g", "G", 0), FloorInfo("b1", "B1", -1))
        // findFloor reads its argument as an ordinal, so "-1" finds B1.
        assertEquals("b1", floors.findFloor("-1")!!.id)
        // hasFloor is false for blank text, for an ordinal no floor has, and for a null list.
        assertFalse(floors.hasFloor(" ") || floors.hasFloor("2") || null.hasFloor("0"))
        // A floor name is not a number, so findFloor throws NumberFormatException instead of
        // matching by name.
        assertThrows(NumberFormatException::class.java) { floors.findFloor("G") }
    }
}

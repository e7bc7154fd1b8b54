/*
 * Embeds the drop-in map SDK's view in a Flutter platform view and turns both SDK events and Dart
 * method calls into screen changes. Construction reads the creation parameters and builds a
 * DIConfig. It then starts a DropInView and, once the SDK hands back its navigation controller,
 * opens the initial venue, may schedule a POI screen one second later, and registers the seven
 * listener objects. Each listener turns a tap or close event into a navigateTo or navigateUp call
 * on that shared controller. Dart calls on this view's channel do the same, and a language change
 * tears down and rebuilds the whole view with a new config.
 */
package com.sample.bramerel

import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.DISdk
import com.bramerel.dropin.api.interfaces.INaviController
import com.bramerel.dropin.core.beans.Bounds
import com.bramerel.dropin.core.beans.BuildingInfo
import com.bramerel.dropin.core.beans.Coordinate
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.beans.PoiInfo
import com.bramerel.dropin.core.beans.SearchResult
import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.core.beans.StringsWithLanguage
import com.bramerel.dropin.core.beans.VenueInfo
import com.bramerel.dropin.core.event.BuildingEventListener
import com.bramerel.dropin.core.event.MapEventListener
import com.bramerel.dropin.core.event.NavigationEventListener
import com.bramerel.dropin.core.event.PoiEventListener
import com.bramerel.dropin.core.event.SearchByCategoryEventListener
import com.bramerel.dropin.core.event.SearchByKeywordEventListener
import com.bramerel.dropin.core.event.VenueEventListener
import com.bramerel.dropin.core.ui.DropInView
import com.bramerel.dropin.core.ui.screen.building.BuildingDetailRoute
import com.bramerel.dropin.core.ui.screen.event.EventDetailRoute
import com.bramerel.dropin.core.ui.screen.navigation.RouteNavigationRoute
import com.bramerel.dropin.core.ui.screen.poi.PoiDetailRoute
import com.bramerel.dropin.core.ui.screen.search.SearchByCategoryRoute
import com.bramerel.dropin.core.ui.screen.search.SearchByKeywordRoute
import com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute
import com.bramerel.dropin.core.ui.theme.DropInColors
import com.bramerel.dropin.core.ui.theme.DropInShapes
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * Flutter platform view that hosts a Bramerel DropInView inside a FrameLayout and answers calls on
 * its own method channel. The listener objects below move the drop-in UI between screens.
 */
class BramerelMapView(
    context: Context,
    messenger: BinaryMessenger,
    id: Int,
    creationParams: Map<String, Any?>?
) : PlatformView, MethodChannel.MethodCallHandler {

    /**
     * Kept so the venue close event can finish the hosting activity and changeLanguage can build a
     * new DropInView.
     */
    var context: Context
    /**
     * Assigned only inside the start callback and replaced after each language change. Every
     * listener and every method-channel branch reads it, so any of them running before the SDK
     * calls back throws UninitializedPropertyAccessException.
     */
    private lateinit var naviController: INaviController
    private val methodChannel: MethodChannel

    private var width: Int
    private var height: Int
    private val frame: FrameLayout
    /**
     * Passed to DISdk.setBottomSheetPeekHeight. The default of 100 is always replaced in init by
     * the creation parameter of the same name.
     */
    private var androidBottomSheetPeekDPHeight = 100
    /**
     * Any value other than "venue" makes the start callback schedule a POI screen for mapId. The
     * delayed task sets it back to "venue", so a later language change does not open that POI
     * again.
     */
    private var type = "venue"
    /**
     * POI id opened by the delayed task when type is not "venue".
     */
    private var mapId = ""
    /**
     * Venue id that every freshly started controller navigates to first.
     */
    private var initMapId = ""
    private var currentLanguage = DIConfig.Language.English
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this view. It holds the delayed POI navigation, which changeLanguage clears.
     */
    private val handler = Handler()

    /**
     * Handles venue detail events by pushing the matching building, POI, search or route screen
     * onto the shared controller.
     */
    private val fixFlowVenueEventListener = object : VenueEventListener {
        override fun onBuildingClick(buildingId: String) {
            naviController.navigateTo(BuildingDetailRoute(buildingId))
        }

        override fun onShopClick(poiId: String) {
            naviController.navigateTo(PoiDetailRoute(poiId))
        }

        // From a venue the id is passed as venueId, whereas the building listener passes its id as
        // buildingId.
        override fun onSearchByCategory(id: String, category: Pair<String, String>) {
            naviController.navigateTo(
                SearchByCategoryRoute(
                    venueId = id,
                    category = category
                )
            )
        }

        override fun onSearchByKeyword(venueId: String) {
            naviController.navigateTo(SearchByKeywordRoute(venueId = venueId))
        }

        override fun onShare(param: VenueInfo, link: String) {
            TODO("Not yet implemented")
        }

        override fun onShareLocation(shareLocationInfo: ShareLocationInfo, link: String) {
            TODO("Not yet implemented")
        }

        // While this route screen is in the back stack, the map listener ignores POI, venue and
        // building taps.
        override fun onDirect(desPoint: DirectPoint, boundVenueId: String) {
            naviController.navigateTo(
                RouteNavigationRoute(
                    desPoint = desPoint,
                    currentVenueId = boundVenueId
                )
            )
        }

        // The venue screen is the root of this flow, so closing it finishes the activity. When the
        // context is a MutableContextWrapper, its base context is cast to Activity and finished.
        // Any other context type leaves the activity open.
        override fun onClose(param: Void?) {
            if (context is Activity) {
                (context as Activity).finish()
            } else if (context is MutableContextWrapper){
                (((context as MutableContextWrapper).baseContext) as Activity).finish()
            }
        }
    }

    /**
     * Handles building detail events the same way as the venue listener, except that closing
     * returns to the parent venue instead of finishing the activity.
     */
    private val fixFlowBuildingEventListener = object : BuildingEventListener {
        override fun onShopClick(poiId: String) {
            naviController.navigateTo(PoiDetailRoute(poiId = poiId))
        }

        override fun onSearchByCategory(id: String, category: Pair<String, String>) {
            naviController.navigateTo(
                SearchByCategoryRoute(
                    buildingId = id,
                    category = category
                )
            )
        }

        override fun onSearchByKeyword(venueId: String) {
            naviController.navigateTo(SearchByKeywordRoute(venueId = venueId))
        }

        override fun onShare(param: BuildingInfo, link: String) {
            TODO("Not yet implemented")
        }

        override fun onShareLocation(shareLocationInfo: ShareLocationInfo, link: String) {
            TODO("Not yet implemented")
        }

        override fun onDirect(desPoint: DirectPoint, boundVenueId: String) {
            naviController.navigateTo(
                RouteNavigationRoute(
                    desPoint = desPoint,
                    currentVenueId = boundVenueId
                )
            )
        }

        // Goes back by pushing the venue that owns this building. A null BuildingInfo does
        // nothing.
        override fun onClose(param: BuildingInfo?) {
            param?.let {
                naviController.navigateTo(VenueDetailRoute(venueId = it.venueId))
            }
        }

    }

    /**
     * Handles POI detail events: an event tap opens its detail, direction opens route navigation,
     * and close goes to the POI's building.
     */
    private val fixFlowPoiEventListener = object : PoiEventListener {
        override fun onEventClick(eventId: String) {
            naviController.navigateTo(EventDetailRoute(eventId))
        }

        override fun onShare(param: PoiInfo, link: String) {
            TODO("Not yet implemented")
        }

        override fun onShareLocation(shareLocationInfo: ShareLocationInfo, link: String) {
            TODO("Not yet implemented")
        }

        override fun onDirect(desPoint: DirectPoint, boundVenueId: String) {
            naviController.navigateTo(
                RouteNavigationRoute(
                    desPoint = desPoint,
                    currentVenueId = boundVenueId
                )
            )
        }

        // Pushes the POI's building detail rather than popping, so the result does not depend on
        // how the POI was reached. A null PoiInfo does nothing.
        override fun onClose(param: PoiInfo?) {
            param?.let {
                naviController.navigateTo(BuildingDetailRoute(it.buildingId))
            }
        }
    }

    private val fixFlowNavigationEventListener = object : NavigationEventListener {
        // Closing route navigation pops one screen, returning to whatever screen pushed the route.
        override fun onClose(param: Void?) {
            naviController.navigateUp()
        }

    }

    private val fixFlowSearchByKeywordEventListener = object : SearchByKeywordEventListener {
        override fun onResultClick(searchResult: SearchResult) {

        }

        // Closing the keyword search pops back to the screen that opened it.
        override fun onClose(param: String?) {
            naviController.navigateUp()
        }
    }

    private val fixFlowSearchByCategoryEventListener = object : SearchByCategoryEventListener {
        override fun onResultClick(searchResult: SearchResult) {

        }

        // Closing the category search pops back to the screen that opened it.
        override fun onClose(param: String?) {
            naviController.navigateUp()
        }
    }

    /**
     * Taps on map features open their detail screen only when no RouteNavigationRoute is in the
     * controller's stack, so a running route is not covered by detail screens. The check uses a
     * hard-coded class-name string, which only works while it equals the name the controller
     * reports for that route.
     */
    private val fixFlowMapEventListener = object : MapEventListener {
        override fun onPoiClick(poiId: String) {
            if (!naviController.contains("com.bramerel.dropin.core.ui.screen.navigation.RouteNavigationRoute")) {
                naviController.navigateTo(PoiDetailRoute(poiId))
            }
        }

        override fun onVenueClick(venueId: String) {
            if (!naviController.contains("com.bramerel.dropin.core.ui.screen.navigation.RouteNavigationRoute")) {
                naviController.navigateTo(VenueDetailRoute(venueId))
            }
        }

        override fun onBuildingClick(buildingId: String) {
            if (!naviController.contains("com.bramerel.dropin.core.ui.screen.navigation.RouteNavigationRoute")) {
                naviController.navigateTo(BuildingDetailRoute(buildingId, false))
            }
        }

        // A tap on the bare map while a building or POI detail is showing pops back to the venue
        // detail screen. On any other screen, including venue detail and route navigation, the tap
        // does nothing.
        override fun onMapClick(location: Coordinate) {
            if (naviController.currentScreenName == "com.bramerel.dropin.core.ui.screen.building.BuildingDetailRoute" ||
                naviController.currentScreenName == "com.bramerel.dropin.core.ui.screen.poi.PoiDetailRoute"
            ) {
                naviController.navigateUp("com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute", false)
            }
        }

    }

    /**
     * DISdk.init runs before every other SDK call in the constructor. The channel handler is set
     * before the view starts, so Dart calls can arrive before naviController is assigned.
     */
    init {
        DISdk.init(context)
        this.context = context
        // The channel name includes the platform view id, so two map views on the Dart side never
        // share a channel. For example, id 3 gives "bramerel_3".
        methodChannel = MethodChannel(messenger, "bramerel_$id")
        methodChannel.setMethodCallHandler(this)
        frame = FrameLayout(context)
        // All seven creation parameters must be present with these exact types. A null
        // creationParams, a missing key or a wrong type makes these casts throw, and the view is
        // never created.
        width = creationParams?.get("width") as Int
        height = creationParams!!["height"] as Int
        androidBottomSheetPeekDPHeight = creationParams["androidBottomSheetPeekDPHeight"] as Int
        type = creationParams["type"] as String
        mapId = creationParams["mapId"] as String
        initMapId = creationParams["initMapId"] as String
        // The cast to String means an absent language throws here, before transcodeLanguage's
        // fallback to the system language is reached.
        currentLanguage = transcodeLanguage(creationParams["language"] as String)
        val config: DIConfig = generateDIConfig(currentLanguage)
        DISdk.setBottomSheetPeekHeight(androidBottomSheetPeekDPHeight)
        val mapView = DropInView(context)
        // Runs when the SDK supplies its controller. The venue is pushed first, so the POI opened
        // later sits above it and closing it has a screen below.
        mapView.start(config, naviControllerCallback = {
            naviController = it
            it.navigateTo(VenueDetailRoute(initMapId))
            if (type != "venue") {
                // For example, with type "poi" and mapId "p1", the stack holds
                // VenueDetailRoute(initMapId) at once and gains PoiDetailRoute("p1") after 1000
                // ms.
                handler.postDelayed({
                    naviController.navigateTo(PoiDetailRoute(mapId))
                    type = "venue"
                }, 1000)
            }
            DISdk.setVenueEventListener(fixFlowVenueEventListener)
            DISdk.setBuildingEventListener(fixFlowBuildingEventListener)
            DISdk.setPoiEventListener(fixFlowPoiEventListener)
            DISdk.setNavigationEventListener(fixFlowNavigationEventListener)
            DISdk.setSearchByCategoryEventListener(fixFlowSearchByCategoryEventListener)
            DISdk.setSearchByKeywordEventListener(fixFlowSearchByKeywordEventListener)
            DISdk.setMapEventListener(fixFlowMapEventListener)
        })
        // The frame, not the DropInView, is what getView returns, so changeLanguage can swap the
        // map view inside it while Flutter keeps the same view.
        frame.addView(mapView)
    }

    override fun getView(): View {
        return frame
    }

    override fun dispose() {
        // Only detaches the channel handler, so later Dart calls on this channel are no longer
        // answered by this object.
        methodChannel.setMethodCallHandler(null)
    }

    /**
     * Builds the same fixed config on every call, with only the language varying. This lets
     * changeLanguage rebuild the view by passing a new language. Venue id, bounds, colours,
     * shapes, categories and navigation modes are all constants here.
     */
    fun generateDIConfig(language: DIConfig.Language): DIConfig {
        return DIConfig(
            restrictBounds = Bounds(
                southwestLat = 22.279941139646084,
                southwestLng = 114.15206802569531,
                northeastLat = 22.2841622770449,
                northeastLng = 114.16076772601986
            ),
            venueId = "taiKwun_v1",
            colors = DropInColors(
                0xFF000000,
                0xFFFFFFFF,
                0xFFFFFFFF,
                0xFFFFFFFF,
                0xFFAB12FF,
                0xFF000000,
                0xFF4D4D4D,
                0xFF969696,
                0xFFAB12FF,
                0xFF4D4D4D,
                0xFFE8CFFF,
                0xFFAB12FF,
                0xFF4D4D4D,
                0xFF969696,
                0xFFE8CFFF,
                0xFF4D4D4D,
                0xFF4D4D4D,
                0xFF969696,
                0xFF4D4D4D,
                0xFF969696,
                0xFF4D4D4D,
                0xFF4D4D4D,
                0xFFAB12FF,
                0xFF4D4D4D,
                0xFF000000,
                0xFFE3E3E3,

                bottomSheetBgColor = 0xFFFFFFFF,
                secondaryTextColor = 0xFF666666,
                tertiaryTextColor = 0xFF666666,
                hintTextColor = 0xFF969696,
                dividerColor = 0xFFC9C9C9,

                pickerColor = 0xFF000000,
                onPickerColor = 0xFFAB12FF,

                pillPrimary = 0xFFFFFFFF,
                onPillPrimary = 0xFFFFFFFF,
                pillSecondary = 0xFFFFFFFF,
                onPillSecondary = 0xFF262626,

                userLocationTrackingScene = 0xFF262626,
                onUserLocationTrackingScene = 0xFF8C8C8C,
                locationTrackingScene = 0xFF262626,
                onLocationTrackingScene = 0xFF262626,

                successColor = 0xFF52C41A,
                errorColor = 0xFFF5222D,

                progressColor = 0xFF666666,
                onProgressColor = 0xFFFFFFFF,

                linkColor = 0xFF49B1D3,
                highlightColor = 0xFF49B1D3,
                accentColor = 0xFF49B1D3
            ),
            shapes = DropInShapes(0, 0, 0, 0),
            featuredCategories = listOf("facility.gate.entry","facility.attractions"),

            selectableCategories = listOf("facility.attractions"),

            language = language,
            searchCategories = listOf(
                "facility.toilet_facility", "facility.restroom","facility.mothersroom",
                "facility.baby_changing","facility.wheelchair_assist","facility.fire_extinguisher",
                "facility.parking","restaurants","shopping","arts_entertainment"),
            navigationModes = listOf(
                DIConfig.NavigationMode.getFootInstance(),
                DIConfig.NavigationMode.getWheelChairInstance(),
            ),
            facilityProviderId = "taikwun",
            venueName = StringsWithLanguage(
                "Venue",
                "Venue",
                zhHans = "场地",
                zhHant = "場地"
            ),
            initialZoomLevel = -165.0,
            copyRightConfig = DIConfig.CopyrightConfig(0f),
            shareButtonDisplay = false,
            showShareLocationButton = false
        )
    }

    /**
     * Maps Dart short codes: "en" to English, "zh" to Traditional Chinese (HK) and "cn" to
     * Simplified Chinese. "system" and every other value, null included, give the system language.
     * Because the parameter is Any?, a non-string never matches a code.
     */
    fun transcodeLanguage(shortCode: Any?): DIConfig.Language {
        if (shortCode == "en") {
            return DIConfig.Language.English
        } else if (shortCode == "zh") {
            return DIConfig.Language.TraditionalChineseHK
        } else if (shortCode == "cn") {
            return DIConfig.Language.SimplifiedChinese
        } else if (shortCode == "system") {
            return DIConfig.Language.SystemLanguage
        }
        return DIConfig.Language.SystemLanguage
    }

    /**
     * Invokes a Dart-side method named by action, with an empty string as its argument and no
     * result callback.
     */
    private fun sendMessageFromNative(action: String) {
        methodChannel.invokeMethod(action, "");
    }

    /**
     * Every branch that navigates needs naviController to be set. Success replies with "1", a
     * missing mapId or language replies with error code "-1", and unknown method names get
     * notImplemented.
     */
    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        when (methodCall.method) {
            "showPoi" -> {
                val showPoiMapId = methodCall.argument<String>("mapId");
                if (showPoiMapId != null) {
                    // Pushes the POI on top of whatever screen is current, without checking for an
                    // active route as the map listener does.
                    naviController.navigateTo(PoiDetailRoute(showPoiMapId))
                    result.success("1");
                } else {
                    result.error("-1", "Error", "Error");
                }
            }
            "showVenue" -> {
                val showVenueMapId = methodCall.argument<String>("mapId");
                if (showVenueMapId != null) {
                    naviController.navigateTo(VenueDetailRoute(showVenueMapId))
                    result.success("1");
                } else {
                    result.error("-1", "Error", "Error");
                }
            }
            "changeLanguage" -> {
                val language = methodCall.argument<String>("language");
                if (language != null) {
                    // The old DropInView is removed and a new one is started. Its start callback
                    // repeats init's steps, so the flow restarts at venue initMapId instead of
                    // staying on the current screen, and the listeners are registered on the SDK
                    // again.
                    frame.removeAllViews()
                    val config: DIConfig = generateDIConfig(transcodeLanguage(language))
                    val mapView = DropInView(context)
                    // A POI still waiting to open from the old view would open a second time.
                    handler.removeCallbacksAndMessages(null)
                    mapView.start(config, naviControllerCallback = {
                        naviController = it
                        it.navigateTo(VenueDetailRoute(initMapId))
                        if (type != "venue") {
                            handler.postDelayed({
                                naviController.navigateTo(PoiDetailRoute(mapId))
                                type = "venue"
                            }, 1000)
                        }
                        DISdk.setVenueEventListener(fixFlowVenueEventListener)
                        DISdk.setBuildingEventListener(fixFlowBuildingEventListener)
                        DISdk.setPoiEventListener(fixFlowPoiEventListener)
                        DISdk.setNavigationEventListener(fixFlowNavigationEventListener)
                        DISdk.setSearchByCategoryEventListener(fixFlowSearchByCategoryEventListener)
                        DISdk.setSearchByKeywordEventListener(fixFlowSearchByKeywordEventListener)
                        DISdk.setMapEventListener(fixFlowMapEventListener)
                    })
                    frame.addView(mapView)
                    result.success("1");
                } else {
                    result.error("-1", "Error", "Error");
                }
            }
            else -> {
                result.notImplemented()
            }
        }
    }

}

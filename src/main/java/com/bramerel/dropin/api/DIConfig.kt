package com.bramerel.dropin.api

import androidx.annotation.DrawableRes
import androidx.annotation.Px
import com.bramerel.dropin.R
import com.bramerel.dropin.core.beans.Bounds
import com.bramerel.dropin.core.beans.StringsWithLanguage
import com.bramerel.dropin.core.ui.theme.DropInColors
import com.bramerel.dropin.core.ui.theme.DropInShapes
import com.bramerel.dropin.core.ui.theme.DropInTextStyles

/**
 * You can understand this as the config class where you set all the UI configs.
 *
 * @param [restrictBounds] Restrict the range information to be displayed on the map.
 * For more information check out [Bounds]
 *
 * @param [mapStyle] Set the map style for Drop-in UI
 *
 * @param [colors] Set the colour theme of Drop-in UI
 *
 * @param [textStyles] Set the style of the typefaces in Drop-in UI
 *
 * @param [shapes] Set the shapes in Drop-in UI
 *
 * @param [permanentlyDisplayedCategory] Sets which categories of Icon will be permanently displayed on the map.
 *
 * @param [poiDetailInfos] Options for Drop-in UI POI details overlay,
 * add corresponding [PoiDetailInfo] to display the contents including description, opening hours, service hours,
 * address, phone, email, special hours and photos.
 * Default: all the options.
 *
 * @param [recommendCategories] The list of category codes that need to be recommended by default when the search page is first open.
 *
 * @param [recommendPois] The list of [POI] IDs that need to be recommended by default when the search page is first open.
 *
 * @param [initialMapBearing] The initial bearing of the map camera.
 *
 * @param [materialPath] In order to display the venue image or using mapbox's default icon, you can set materialPath, which means the file path of your material will take effect if it has the same name with the default files. The default value is "default", which means using our icon package.
 *
 * @param [venueHighLightShopTitle] The title of the Venue Highlight Shop Page
 * @param language Whether the language used is based on the language set by system or other languages.
 *
 * @param floorSelectorCategories [Poi] with which Category needs to be configured will display the floor selection interface
 *
 * @param buildingListDisplay whether building list display or not.
 *
 * @param noRouteTitle This title will be displayed when there is no available route during route planning.
 *
 * @param noRouteContent This content will be displayed when there is no available route during route planning.
 *
 * @param navigationModes The transport modes to plan a route, such as foot, wheelchair, use lift only, etc.
 *
 * @param poiOrder in search pages, the order in which the [POI] is displayed, for details, see [PoiOrder]
 *
 * @param categoryListConfig custom Category Icon List and its [POI] display order.If [include] or [exclude] is null,
 * then the default display order will be used.
 *
 * @param copyRightConfig Configure the position and style of the copyright label.
 *
 * @param shareButtonDisplay whether hidden Share Button, default Share Button is visible
 *
 * @param showVenueBackIcon whether showing back icon in floor list in venue page
 *
 * @param floorSelect floor selection style
 *
 * @param textureMode SDK texture mode or OpenGLES mode.
 * true to set the map view mode to texture view mode, and false to open map view.
 *
 * @param roadSnap snap range to road
 *
 * @param showSelectedBuildingBorder show the border of selected building
 *
 * @param evenTitle event page Event title
 *
 * @param eventDescriptionTitle event page Event description title
 *
 * @param eventContactTitle event page Event contact title
 *
 * @param buildingTitle the title of building search result list.
 *
 * @param maximumRouteDistance The maximum route distance that allowed to plan by Navigator
 *
 * @param phDisplayName The default text will be displayed for POIs which do not have a POI name
 *
 * @param showShoplusButton whether a button is shown in the top right corner of the POI detail page to jump to the shop plus page
 *
 * @param showOneMap show One Map - default is false
 *
 * @param venueId the venue the app is made for
 *
 * @param featuredCategories the category codes featured on the venue page
 *
 * @param selectableCategories the category codes offered on the search by category page
 *
 * @param searchCategories the category codes offered on the search by keyword page
 *
 * @param facilityProviderId the provider of the venue's facility data
 *
 * @param venueName the venue's name where no name of its own is known
 *
 * @param initialZoomLevel the initial zoom level of the map camera
 *
 * @param showShareLocationButton whether the Share Location Button is shown, default it is visible
 */
data class DIConfig(
    val restrictBounds: Bounds? = null,
    val mapStyle: String = "drop_in_ui_v2",
    val colors: DropInColors = DropInColors(),
    val textStyles: DropInTextStyles = DropInTextStyles(),
    val shapes: DropInShapes = DropInShapes(),
    val permanentlyDisplayedCategory: List<String>? = null,
    val poiDetailInfos: List<PoiDetailInfo> = PoiDetailInfo.defaultPoiDetailInfos,
    val recommendCategories: List<String>? = null,
    val recommendPois: List<String>? = null,
    val initialMapBearing: Double = 0.0,
    val materialPath: String = "default",
    val venueHighLightShopTitle: StringsWithLanguage? = null,
    val poiOrder: PoiOrder = PoiOrder.OrderByDistance(),
    val language: Language = Language.SystemLanguage,
    val floorSelectorCategories: List<String>? = null,
    val buildingListDisplay: Boolean = true,
    val noRouteTitle: StringsWithLanguage? = null,
    val noRouteContent: StringsWithLanguage? = null,
    val navigationModes: List<NavigationMode> =
        listOf(
            NavigationMode.getFootInstance(),
            NavigationMode.getLiftOnlyInstance(),
            NavigationMode.getEscalatorInstance(),
            NavigationMode.getPublicTransportInstance(),
        ),
    val categoryListConfig: List<CategoryConfig> = defaultDisplayCategories,
    val copyRightConfig: CopyrightConfig = CopyrightConfig(),
    val shareButtonDisplay: Boolean = true,
    val showVenueBackIcon: Boolean = false,
    val floorSelect: FloorSelect = FloorSelect.Building,
    val textureMode: Boolean = false,
    val roadSnap: Double? = null,
    val showSelectedBuildingBorder: Boolean = true,
    val evenTitle: StringsWithLanguage? = null,
    val eventDescriptionTitle: StringsWithLanguage? = null,
    val eventContactTitle: StringsWithLanguage? = null,
    val buildingTitle: StringsWithLanguage? = null,
    val projectConfig: ProjectConfig? = null,
    val maximumRouteDistance: Double? = null,
    val phDisplayName: StringsWithLanguage = defaultPhDisplayName,
    val showShoplusButton: Boolean = false,
    val showOneMap: Boolean = false,
    val venueId: String? = null,
    val featuredCategories: List<String>? = null,
    val selectableCategories: List<String>? = null,
    val searchCategories: List<String>? = null,
    val facilityProviderId: String? = null,
    val venueName: StringsWithLanguage? = null,
    val initialZoomLevel: Double? = null,
    val showShareLocationButton: Boolean = true,
) {

    // Runs on every construction, copy() included, so any DIConfig that exists has passed these
    // checks. A failed check throws IllegalStateException.
    init {
        checkParams(
            permanentlyDisplayedCategory,
            recommendCategories,
            recommendPois,
            floorSelectorCategories,
            categoryListConfig,
            navigationModes,
        )
    }

    // Description and Photos are left out, so showPoiDetail is true only if some other entry
    // remains. Example: listOf(Photos, Description) gives an empty poiDetails and showPoiDetail
    // false. filterNot keeps the relative order of the entries that remain.
    internal val poiDetails = poiDetailInfos.filterNot { it is PoiDetailInfo.Description || it is PoiDetailInfo.Photos }
    internal val showPoiDetail = poiDetails.isNotEmpty()

    private fun checkParams(
        permanentlyDisplayedCategory: List<String>?,
        recommendCategories: List<String>?,
        recommendPois: List<String>?,
        floorSelectorCategories: List<String>?,
        categoryListConfig: List<CategoryConfig>,
        navigationModes: List<NavigationMode>,
    ) {
        // The only list that must be non-empty. The default holds four modes; the wheelchair mode
        // is available through its factory but is not in the default.
        check(navigationModes.isNotEmpty()) { "navigationModes can not be empty!" }
        // A null list passes, because null?.any gives null and null != true. An empty list also
        // passes. A single entry that is empty or only whitespace fails.
        check(permanentlyDisplayedCategory?.any { it.isBlank() } != true) { "permanentlyDisplayedCategory can not be blank!" }
        check(recommendCategories?.any { it.isBlank() } != true) { "recommendCategory can not be blank!" }
        check(recommendPois?.any { it.isBlank() } != true) { "recommendPoi can not be blank!" }
        check(floorSelectorCategories?.any { it.isBlank() } != true) { "floorSelectorCategory can not be blank!" }
        // Only the category string is checked; include and exclude may be null, empty or contain
        // blank entries.
        check(categoryListConfig.none { it.category.isBlank() }) { "categoryListConfig can not be blank!" }
    }

    // The private constructor means instances come only from the companion factories. The class
    // does not override equals, so two instances are equal only if they are the same object. The
    // navigationModes default builds new instances on each call, so two DIConfig built with that
    // default do not compare equal. A copy() shares the same instances and does compare equal.
    class NavigationMode private constructor(@DrawableRes internal val icon: Int, internal val name: StringsWithLanguage, internal val mode: Mode) {
        companion object {
            /**
             * The default name is given no strings at construction; it points at a string resource
             * through linkedStringRes.
             */
            fun getFootInstance(@DrawableRes icon: Int = R.drawable.icon_foot, name: StringsWithLanguage = StringsWithLanguage(null).apply { linkedStringRes = R.string.vehicle_foot }) = NavigationMode(icon, name, Mode.FOOT)
            fun getLiftOnlyInstance(@DrawableRes icon: Int = R.drawable.icon_accessibility, name: StringsWithLanguage = StringsWithLanguage(null).apply { linkedStringRes = R.string.vehicle_accessibility }) = NavigationMode(icon, name, Mode.LIFTONLY)
            fun getWheelChairInstance(@DrawableRes icon: Int = R.drawable.icon_assessibility_detail, name: StringsWithLanguage = StringsWithLanguage(null).apply { linkedStringRes = R.string.vehicle_wheelchair }) = NavigationMode(icon, name, Mode.WHEELCHAIR)
            fun getEscalatorInstance(@DrawableRes icon: Int = R.drawable.icon_escalator, name: StringsWithLanguage = StringsWithLanguage(null).apply { linkedStringRes = R.string.vehicle_escalator }) = NavigationMode(icon, name, Mode.ESCALATOR)
            fun getPublicTransportInstance(@DrawableRes icon: Int = R.drawable.icon_public_transport, name: StringsWithLanguage = StringsWithLanguage(null).apply { linkedStringRes = R.string.vehicle_public_trans }) = NavigationMode(icon, name, Mode.PUBLIC_TRANSPORT)
        }

        enum class Mode { FOOT, WHEELCHAIR, LIFTONLY, PUBLIC_TRANSPORT, ESCALATOR }
    }

    sealed class PoiDetailInfo {
        companion object {
            /**
             * Also the default for poiDetailInfos. Eight of these ten entries survive the filter
             * that builds poiDetails.
             */
            val defaultPoiDetailInfos: List<PoiDetailInfo> =
                listOf(
                    Photos,
                    Description,
                    Address,
                    OpeningHours,
                    Phone,
                    Website,
                    SpecialHours,
                    ServiceHours,
                    BusinessStatus,
                    Email,
                )
        }

        object Description : PoiDetailInfo()

        object OpeningHours : PoiDetailInfo()

        object ServiceHours : PoiDetailInfo()

        object Address : PoiDetailInfo()

        object Phone : PoiDetailInfo()

        object Email : PoiDetailInfo()

        object SpecialHours : PoiDetailInfo()

        object Photos : PoiDetailInfo()

        object BusinessStatus : PoiDetailInfo()

        object Website : PoiDetailInfo()
    }

    sealed interface PoiOrder {
        object OrderByAlphabet : PoiOrder

        /**
         * A plain class without equals, so two OrderByDistance(1000) values are not equal. The
         * default value is 1000.
         */
        class OrderByDistance(val distance: Int = 1000) : PoiOrder
    }

    // category must not be blank, enforced by checkParams. Per the DIConfig docs, a null include
    // or exclude falls back to the default display order.
    class CategoryConfig(val category: String, val include: List<String>? = null, val exclude: List<String>? = null)

    // The default label is 87 x 22 pixels at full opacity, with alpha 1f.
    class CopyrightConfig(val alpha: Float = 1f, @DrawableRes val imageRes: Int = R.drawable.bramerel_copyright, @Px val imageWidth: Int = 87, @Px val imageHeight: Int = 22)

    enum class Language {
        /**
         * The default for DIConfig.language.
         */
        SystemLanguage,
        English,
        TraditionalChineseHK,
        TraditionalChineseTW,
        SimplifiedChinese,
        Japanese,
    }

    class ProjectConfig(val name: String? = null)

    enum class FloorSelect {
        /**
         * Building is the default for DIConfig.floorSelect.
         */
        Building, Venue
    }
}

/**
 * The categories shown in the category list when DIConfig.categoryListConfig is not given.
 */
val defaultDisplayCategories: List<DIConfig.CategoryConfig> = listOf(
    DIConfig.CategoryConfig("restaurants"),
    DIConfig.CategoryConfig("shopping"),
    DIConfig.CategoryConfig("facility.restroom"),
    DIConfig.CategoryConfig("facility.parking"),
    DIConfig.CategoryConfig("arts_entertainment"),
)

/**
 * The name shown for a POI that has none, when DIConfig.phDisplayName is not given.
 */
val defaultPhDisplayName: StringsWithLanguage =
    StringsWithLanguage("Unnamed place", en = "Unnamed place", zhHans = "未命名地点", zhHant = "未命名地點")

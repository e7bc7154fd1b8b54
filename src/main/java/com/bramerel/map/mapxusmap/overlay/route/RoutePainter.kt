/*
 * Draws a planned indoor/outdoor route onto the Mapbox style and keeps its look in step with the
 * selected building and floor. Painting builds a PainterPathDto from the first or a given path,
 * turns it into GeoJSON features (route lines, connector icons, dashed links from origin,
 * destination and waypoints to the route, and start/end/waypoint icons) and writes each set into a
 * named source through LayerSourceProvider before adding the layers. While a route is shown the
 * painter is registered as a building and floor listener, and each selection change re-applies
 * layer opacity for a "venueId-ordinal" key. painterPathDto is lateinit and only assigned inside
 * drawOnMap, so focusOnKeys and changeOnFloorId must only be called after a route has been
 * painted.
 */
package com.bramerel.map.mapxusmap.overlay.route

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.core.graphics.Insets
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.api.services.model.planning.RouteResponseDto
import com.bramerel.map.mapxusmap.overlay.model.RoutePainterResource
import com.bramerel.map.mapxusmap.overlay.utils.FeatureUtils
import com.bramerel.map.mapxusmap.overlay.utils.FeatureUtils.addLocationInfo
import com.bramerel.map.mapxusmap.overlay.utils.FeatureUtils.toWayPointFeatures
import com.bramerel.map.mapxusmap.overlay.utils.ResourceUtils

/**
 * Both maps are nullable and every map call is null-safe, so with a null mapboxMap nothing is
 * drawn and with a null bramerelMap no listeners are registered or floors selected.
 */
class RoutePainter(
    mContext: Context,
    private val mapboxMap: MapboxMap?,
    private val bramerelMap: BramerelMap?
) :
    BramerelMap.OnBuildingChangeListener, BramerelMap.OnFloorChangedListener {
    /**
     * One-shot listener: drawOnMap calls it once after the layers are added and then clears it.
     */
    private var mOnPainterAddedListener: OnPainterAddedListener? = null
    private var routePainterResource = RoutePainterResource()

    /**
     * Captured from the style on the first setRoutePainterResource call and reused on later calls
     * instead of being read again.
     */
    private var defaultArrowIcon: Bitmap? = null

    /**
     * Last key passed to the style by changeLayerOpacity, in the form "venueId-ordinal" or "-" for
     * a null key.
     */
    private var currentVenueKey: String? = null
    private var hiddenTranslucentPaths = false
    private var currentIndoorBuilding: IndoorBuilding? = null
    private var routeResponseDto: RouteResponseDto? = null
    /**
     * Reading this before any paintRouteUsingResult call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var painterPathDto: PainterPathDto

    /**
     * Adds the default images, removes route layers and sources already in the style, then
     * prepares layers from the default resource; initLayer runs even when the style is null.
     */
    init {
        val defaultImageMap = ResourceUtils.getDefaultImageMap(mContext)
        mapboxMap?.style?.addImagesAsync(defaultImageMap)
        mapboxMap?.style?.let { LayerSourceProvider.clean(it) }
        LayerSourceProvider.initLayer(routePainterResource)
    }

    fun setRoutePainterResource(routePainterResource: RoutePainterResource) {
        // Opacities are clamped into 0..1 before being stored, e.g. 1.4 becomes 1 and -0.2 becomes
        // 0.
        this.routePainterResource = routePainterResource.copy(
            inactiveRouteOpacity = toOpacity(routePainterResource.inactiveRouteOpacity),
            outdoorLineOpacity = toOpacity(routePainterResource.outdoorLineOpacity)
        )
        if (defaultArrowIcon == null) {
            defaultArrowIcon = mapboxMap?.style?.getImage("east-blue-arrow-01")
        }
        val changedImageMap = ResourceUtils.getChangedImageMap(
            routePainterResource,
            defaultArrowIcon
        )
        mapboxMap?.style?.addImagesAsync(changedImageMap)
        LayerSourceProvider.changeLayerProperties(routePainterResource)
        hiddenTranslucentPaths = routePainterResource.hiddenTranslucentPaths
        // Re-applies opacity for the current venue/floor so the new values show without waiting
        // for a floor change.
        currentVenueKey?.let {
            changeLayerOpacity(it)
        }
    }

    fun changeLayerOpacity(venueKey: String?) {
        // A null key becomes "-".
        val key = venueKey ?: "-"
        mapboxMap?.style?.let {
            LayerSourceProvider.changeLayerOpacity(
                it,
                key,
                routePainterResource.inactiveRouteOpacity,
                hiddenTranslucentPaths,
                routePainterResource.outdoorLineOpacity
            )
            // Only recorded when a style exists, so the key stays unchanged while the style is
            // missing.
            currentVenueKey = key
        }
    }

    private fun toOpacity(opacity: Float): Float {
        return if (opacity > 1) 1f else (if (opacity < 0) 0f else opacity)
    }

    /**
     * Lets connector icons overlap other symbols only while a building is selected; takeIf
     * confirms the layer is a SymbolLayer with that id before setting an icon property on it.
     */
    override fun onBuildingChange(indoorBuilding: IndoorBuilding?) {
        mapboxMap?.style?.apply {
            getLayerAs<Layer>("maphive-route-indoor-connector-layer")
                ?.takeIf { it is SymbolLayer && it.id == "maphive-route-indoor-connector-layer" }
                ?.setProperties(
                    PropertyFactory.iconAllowOverlap(indoorBuilding != null)
                )
        }
    }


    /**
     * Always paints the first path with auto-zoom on; an empty paths list throws
     * IndexOutOfBoundsException.
     */
    fun paintRouteUsingResult(
        routeResponseDto: RouteResponseDto,
        onPainterAddedListener: OnPainterAddedListener?
    ) {
        this.routeResponseDto = routeResponseDto
        val pathDto = routeResponseDto.paths[0]
        paintRouteUsingResult(pathDto, pathDto.indoorPoints, true, onPainterAddedListener)
    }

    @JvmOverloads
    fun paintRouteUsingResult(
        routeResponseDto: RouteResponseDto,
        isAutoZoom: Boolean = true,
        onPainterAddedListener: OnPainterAddedListener? = null
    ) {
        this.routeResponseDto = routeResponseDto
        val pathDto = routeResponseDto.paths[0]
        paintRouteUsingResult(pathDto, pathDto.indoorPoints, isAutoZoom, onPainterAddedListener)
    }

    /**
     * Paint the route after search
     * @param pathDto returned from searching
     * @param points the first item is used as the origin and the last item as the destination.
     * @param isAutoZoom need zoom automatically
     */
    @JvmOverloads
    fun paintRouteUsingResult(
        pathDto: PathDto,
        points: List<IndoorLatLng>,
        isAutoZoom: Boolean = true,
        onPainterAddedListener: OnPainterAddedListener? = null
    ) {
        // A null listener leaves any previously set one in place rather than clearing it.
        if (onPainterAddedListener != null) {
            mOnPainterAddedListener = onPainterAddedListener
        }
        drawOnMap(pathDto, points)

        if (isAutoZoom) {
            // Auto-zoom frames only the first paragraph of the route.
            focusOnKeys(listOf(painterPathDto.keys[0]), null)
        }

        // Builds the key from the current selection; with no map, building or floor selected the
        // parts print as "null", e.g. "null-null".
        changeLayerOpacity("${bramerelMap?.let {
            it.buildings?.get(it.selectedBuildingId)?.venueId
        }}-${bramerelMap?.selectedFloor?.ordinal}")
    }

    private fun drawOnMap(pathDto: PathDto, originDestinationList: List<IndoorLatLng>) {
        // Clear first
        cleanRoute()

        // Listeners are added right after cleanRoute removed them, so each paint leaves one
        // registration of this painter.
        bramerelMap?.addOnBuildingChangeListener(this)
        bramerelMap?.addOnFloorChangedListener(this)
        // The first entry is the origin and the last the destination; an empty list throws
        // NoSuchElementException.
        val originDestination = originDestinationList.first()
        val endDestination = originDestinationList.last()
        val painterPathDto = PainterPathDto(pathDto, originDestination, endDestination)
        this.painterPathDto = painterPathDto

        //起始地点虚线
        var key = painterPathDto.keys.first()
        // The !! assumes every key in keys has an entry in paragraphs.
        var paragraph = painterPathDto.paragraphs[key]!!
        val startParagraph = paragraph
        // Dashed link from the origin to the first point of the first paragraph.
        var feature = Feature.fromGeometry(
            LineString.fromLngLats(
                listOf(
                    Point.fromLngLat(
                        originDestination.lon,
                        originDestination.lat
                    ), paragraph.points.first().let {
                        Point.fromLngLat(
                            it.longitude, it.latitude
                        )
                    })
            )
        )
        // The paragraph key is mapped through venueKeyMap to tag the feature with its venue/floor
        // key; a missing key yields null.
        feature.addLocationInfo(paragraph.key?.let { painterPathDto.venueKeyMap[it] })

        var startFeature = feature

        //终点地点虚线
        key = painterPathDto.keys.last()
        paragraph = painterPathDto.paragraphs[key]!!

        // Dashed link from the destination to the last point of the last paragraph.
        feature = Feature.fromGeometry(
            LineString.fromLngLats(
                listOf(
                    Point.fromLngLat(
                        endDestination.lon,
                        endDestination.lat
                    ), paragraph.points.last().let {
                        Point.fromLngLat(
                            it.longitude, it.latitude
                        )
                    })
            )
        )
        feature.addLocationInfo(paragraph.key?.let { painterPathDto.venueKeyMap[it] })

        var endFeature = feature

        // Request points without the first and last are the waypoints, e.g. four request points
        // give waypoints at indices 1 and 2.
        val waypointList = pathDto.requestPoints.filterIndexed { index, _ ->
            index != 0 && index != pathDto.requestPoints.lastIndex
        }
        //waypoint 虚线连接

        Log.i("RoutePainter", "drawOnMap requestPoints ${painterPathDto.paragraphs.values} ")
        if (waypointList.isNotEmpty()) {
            // Instructions with sign 5 are paired in order with waypoints, the n-th such
            // instruction joining the n-th waypoint to the instruction's first indoor point; the
            // code requires at least as many waypoints as sign-5 instructions.
            val supplementFeatures =
                pathDto.instructions.filter { it.sign == 5 }.mapIndexed { index, instruction ->
                        Log.i("RoutePainter", "drawOnMap mapIndexed $index")
                        val waypoint = waypointList[index]
                        Log.i("RoutePainter", "drawOnMap: waypoint:$waypoint")
                        val supplementFeature = Feature.fromGeometry(
                            LineString.fromLngLats(
                                listOf(
                                    Point.fromLngLat(
                                        waypoint.lon,
                                        waypoint.lat
                                    ),
                                    Point.fromLngLat(
                                        instruction.indoorPoints.first().lon,
                                        instruction.indoorPoints.first().lat
                                    )
                                )
                            )
                        )
                        // Unlike the start and end links, the waypoint link is tagged by looking
                        // up the waypoint's own floorId in venueKeyMap.
                        supplementFeature.addLocationInfo(
                            painterPathDto.venueKeyMap[waypoint.floorId]
                        )
                        supplementFeature
                    }
            LayerSourceProvider.updateSource(
                mapboxMap?.style,
                FeatureCollection.fromFeatures(supplementFeatures),
                "route-waypoint-supplement-line-source"
            )
        }
        //添加起点地点路径的补充路
        LayerSourceProvider.updateSource(
            mapboxMap?.style,
            FeatureCollection.fromFeature(startFeature),
            "maphive-route-start-supplement-line-source"
        )
        //添加终点地点路径的补充路
        LayerSourceProvider.updateSource(
            mapboxMap?.style,
            FeatureCollection.fromFeature(endFeature),
            "maphive-route-end-supplement-line-source"
        )


        //组装起点图标
        startFeature =
            Feature.fromGeometry(Point.fromLngLat(originDestination.lon, originDestination.lat))
        // The start icon carries the first paragraph's venue/floor key only when the origin has a
        // floorId; otherwise it is tagged with null.
        val startFloorKey = if (originDestination.floorId != null) {
            startParagraph.key?.let { painterPathDto.venueKeyMap[it] }
        } else {
            null
        }
        startFeature.addLocationInfo(
            startFloorKey
        )

        //组装终点图标
        endFeature =
            Feature.fromGeometry(Point.fromLngLat(endDestination.lon, endDestination.lat))
        val endFloorKey = if (endDestination.floorId != null) {
            // paragraph still holds the last paragraph here, so the end icon takes the floor key
            // of the route's final segment.
            paragraph.key?.let { painterPathDto.venueKeyMap[it] }
        } else {
            null
        }
        endFeature.addLocationInfo(
            endFloorKey
        )

        //添加起点图标source
        LayerSourceProvider.updateSource(
            mapboxMap?.style,
            FeatureCollection.fromFeature(startFeature),
            "maphive-route-start-source"
        )
        //添加终点图标source
        LayerSourceProvider.updateSource(
            mapboxMap?.style,
            FeatureCollection.fromFeature(endFeature),
            "maphive-route-end-source"
        )

        //让所有的中间点出现
        if (waypointList.isNotEmpty()) {
            // The size of the configured waypoint icon list is passed along with the waypoints; it
            // may be null when no list is set.
            LayerSourceProvider.updateSource(
                mapboxMap?.style,
                FeatureCollection.fromFeatures(
                    waypointList.toWayPointFeatures(
                        painterPathDto, routePainterResource.waypointIconList?.size
                    )
                ),
                "bramerel-route-waypoint-source"
            )
        }
        // The pair's first list feeds the route-line source and the second the connector-icon
        // source.
        val featurePair = FeatureUtils.createFeatureByPainterPathDto(painterPathDto)
        //添加线
        LayerSourceProvider.updateSource(
            mapboxMap?.style,
            FeatureCollection.fromFeatures(featurePair.first),
            "maphive-route-line-source"
        )
        //添加方向指引图标
        LayerSourceProvider.updateSource(
            mapboxMap?.style,
            FeatureCollection.fromFeatures(featurePair.second),
            "maphive-route-connector-source"
        )

        // Layers are added only after every source has been filled for this route.
        LayerSourceProvider.addLayer(mapboxMap?.style)

        if (mOnPainterAddedListener != null) {
            mOnPainterAddedListener!!.onPainterAdded()
            mOnPainterAddedListener = null
        }
    }

    /**
     * Unregisters both listeners before clearing the route sources and layers from the style.
     */
    fun cleanRoute() {
        bramerelMap?.removeOnFloorChangedListener(this)
        bramerelMap?.removeOnBuildingChangeListener(this)
        mapboxMap?.style?.let { LayerSourceProvider.clean(it) }
    }

    fun changeOnFloorId(floorId: String) {
        // Looks the floor up among the route's own keys first; otherwise it searches all buildings
        // for a floor with this id and builds "venueId-ordinal" itself.
        var venueKey = painterPathDto.venueKeyMap[floorId]

        if (venueKey == null) {
            val building = bramerelMap?.buildings?.values?.find {
                it.floors?.any {
                    it.id == floorId
                } == true
            }
            if (building != null) {
                val ordinal = building.floors?.find {
                    it.id == floorId
                }?.ordinal
                // A matching floor without an ordinal gives a key such as "venueId-null"; if no
                // building matches, venueKey stays null and changeLayerOpacity uses "-".
                venueKey = "${building.venueId}-${ordinal}"
            }
        }


        changeLayerOpacity(venueKey)
    }

    /**
     * 聚焦到指定的路段
     * @param edgePadding 边距，默认为10.
     */
    fun focusOnKeys(keys: List<String>, edgePadding: Insets?, targetFloorId: String?) {
        // Collects every point of the requested paragraphs; unknown keys and empty paragraphs are
        // skipped.
        val points = mutableListOf<LatLng>()

        keys.forEach {
            painterPathDto.paragraphs[it]?.points?.let { latLngList ->
                if (latLngList.isNotEmpty()) {
                    points.addAll(latLngList)
                }
            }
        }
        // A single point is duplicated so the bounds builder gets two points; with no points at
        // all, first() throws NoSuchElementException.
        if (points.size < 2) {
            //出发点就是终点的情况
            points.add(points.first())
        }
        val latLngBounds = LatLngBounds.Builder().includes(points).build()
        // The camera only moves when the first key names a known paragraph.
        val paragraph = painterPathDto.paragraphs[keys.first()]
        paragraph?.also {
            // Each side of the padding falls back to 10 when edgePadding is null.
            mapboxMap?.animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                    latLngBounds,
                    edgePadding?.left ?: 10,
                    edgePadding?.top ?: 10,
                    edgePadding?.right ?: 10,
                    edgePadding?.bottom ?: 10
                ), object : MapboxMap.CancelableCallback {
                    // An explicit targetFloorId wins over the paragraph's own floorId; then
                    // opacity is set from the paragraph's venue/floor key, when it has one.
                    private fun switchBuilding() {
                        if(!targetFloorId.isNullOrBlank()) {
                            //楼层切换，会导致画线的变化
                            bramerelMap?.selectFloorById(targetFloorId, 0, null)
                        } else if (!it.floorId.isNullOrBlank()) {
                            //楼层切换，会导致画线的变化
                            bramerelMap?.selectFloorById(it.floorId!!, 0, null)
                        }
                        painterPathDto.venueKeyMap[it.key]?.let { venueKey ->
                            changeLayerOpacity(venueKey)
                        }
                    }

                    // Runs on cancel as well, so an interrupted animation still switches floors
                    // and updates opacity.
                    override fun onCancel() {
                        switchBuilding()
                    }

                    override fun onFinish() {
                        switchBuilding()
                    }

                }
            )
        }
    }

    /**
     * Same as the three-argument version, keeping the paragraph's own floor as the target.
     */
    fun focusOnKeys(keys: List<String>, edgePadding: Insets?) {
        focusOnKeys(keys, edgePadding, null)
    }

    /**
     * Re-applies opacity for the newly selected venue and floor; a null building or floor prints
     * "null" into the key.
     */
    override fun onFloorChange(
        venue: Venue?,
        indoorBuilding: IndoorBuilding?,
        floorInfo: FloorInfo?
    ) {
        changeLayerOpacity("${indoorBuilding?.venueId}-${floorInfo?.ordinal}")
        currentIndoorBuilding = indoorBuilding
    }

    interface OnPainterAddedListener {
        fun onPainterAdded()
    }
}

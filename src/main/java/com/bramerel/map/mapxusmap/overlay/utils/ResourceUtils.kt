/*
 * Builds the bitmap tables behind the icon names FeatureUtils writes into features. One is a full
 * default set decoded from drawables. The other holds only the images a RoutePainterResource
 * supplies, for overriding defaults. Waypoint images on both sides are keyed through
 * getWaypointIconWithIndex, so features and images agree on names.
 */
package com.bramerel.map.mapxusmap.overlay.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.bramerel.map.mapxusmap.R
import com.bramerel.map.mapxusmap.overlay.model.RoutePainterResource

/**
 * Index 3 gives "waypoint-marker-3". FeatureUtils and ResourceUtils both build waypoint names
 * through this function.
 */
fun getWaypointIconWithIndex(index: Int): String {
    return "waypoint-marker-$index"
}

/**
 * The images the route layers name, by image id.
 */
object ResourceUtils {

    private const val ARROW = "east-blue-arrow-01"
    private const val DEFAULT_WAYPOINT_ICONS = 10

    /**
     * The built-in images; the waypoint icon serves the first ten waypoints.
     */
    fun getDefaultImageMap(context: Context): HashMap<String, Bitmap> {
        fun load(id: Int) = BitmapFactory.decodeResource(context.resources, id)
        val images = hashMapOf(
            "start-marker" to load(R.drawable.bramerel_route_start),
            "end-marker" to load(R.drawable.bramerel_route_end),
            ARROW to load(R.drawable.bramerel_route_arrow),
            "elevator_up" to load(R.drawable.bramerel_route_elevator_up),
            "elevator_down" to load(R.drawable.bramerel_route_elevator_down),
            "escalator_up" to load(R.drawable.bramerel_route_escalator_up),
            "escalator_down" to load(R.drawable.bramerel_route_escalator_down),
            "ramp_up" to load(R.drawable.bramerel_route_ramp_up),
            "ramp_down" to load(R.drawable.bramerel_route_ramp_down),
            "stairs_up" to load(R.drawable.bramerel_route_stairs_up),
            "stairs_down" to load(R.drawable.bramerel_route_stairs_down),
            "building_gate" to load(R.drawable.bramerel_route_building_gate)
        )
        // One bitmap is decoded and shared by all ten keys, waypoint-marker-0 through
        // waypoint-marker-9. A waypoint index of 10 or more has no default image unless the
        // feature side caps it with a count of at most 10.
        val waypoint = load(R.drawable.bramerel_route_waypoint)
        repeat(DEFAULT_WAYPOINT_ICONS) { images[getWaypointIconWithIndex(it)] = waypoint }
        return images
    }

    /**
     * The images a resource sets; without a line symbol the default arrow comes back.
     */
    fun getChangedImageMap(resource: RoutePainterResource, defaultArrowIcon: Bitmap?): HashMap<String, Bitmap> {
        val images = HashMap<String, Bitmap>()
        // Null bitmaps are skipped, so ids the resource leaves unset are absent from the map
        // rather than mapped to null.
        fun put(id: String, bitmap: Bitmap?) = bitmap?.let { images[id] = it }
        put("start-marker", resource.startIcon)
        put("end-marker", resource.endIcon)
        // If both the line symbol and the default arrow are null, the arrow id is left out.
        put(ARROW, resource.lineSymbol ?: defaultArrowIcon)
        put("elevator_up", resource.elevatorUpIcon)
        put("elevator_down", resource.elevatorDownIcon)
        put("escalator_up", resource.escalatorUpIcon)
        put("escalator_down", resource.escalatorDownIcon)
        put("ramp_up", resource.rampUpIcon)
        put("ramp_down", resource.rampDownIcon)
        put("stairs_up", resource.stairsUpIcon)
        put("stairs_down", resource.stairsDownIcon)
        put("building_gate", resource.buildingGateIcon)
        // Keys follow list position: a list of three gives waypoint-marker-0 to 2. A null entry
        // leaves a gap at its index.
        resource.waypointIconList?.forEachIndexed { index, bitmap -> put(getWaypointIconWithIndex(index), bitmap) }
        return images
    }
}

package com.bramerel.dropin.api.interfaces

import com.bramerel.dropin.api.constant.IconUrls
import com.bramerel.map.mapxusmap.api.map.model.LatLng

/**
 * The map that the drop-in screens drive.
 */
interface IMapController {

    /**
     * A point kept on the map on its floor, drawn with the icon of [iconUrls].
     */
    data class PointAnnotation(
        val latLng: LatLng,
        val floorId: String,
        val id: String,
        val iconUrls: IconUrls,
    )
}

package com.bramerel.map.mapxusmap.api.services.model.venue

import com.google.gson.annotations.SerializedName
import com.bramerel.map.mapxusmap.api.common.MultilingualObject
import com.bramerel.map.mapxusmap.api.services.model.Bbox
import com.bramerel.map.mapxusmap.api.services.model.LatLng
import com.bramerel.map.mapxusmap.api.services.model.building.Address

/**
 * A venue as the map data server sends it.
 */
data class VenueInfo(
    val id: String,
    @SerializedName("name")
    val nameMap: MultilingualObject<String>,
    @SerializedName("address")
    val addressMap: MultilingualObject<Address>,
    val labelCenter: LatLng,
    val region: String? = null,
    val bbox: Bbox? = null,
    val buildingIds: List<String>? = null
)

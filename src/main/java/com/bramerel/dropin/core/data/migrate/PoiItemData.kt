/*
 * ItemData record for a Poi; isOpen defaults to true rather than null, and it can nest an optional
 * BuildingItemData and VenueItemData.
 */
package com.bramerel.dropin.core.data.migrate

data class PoiItemData(
    override val name: String,
    override val id : String,
    override val address: String? = "",
    override val isOpen : Boolean? = true,
    override val icon : String = "",
    val floorName : String = "",
    val building: BuildingItemData? = null,
    val venue: VenueItemData? = null
) : ItemData

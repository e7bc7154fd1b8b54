/*
 * Models a venue in the remote data layer as data classes: a Venue carries its address, bounding
 * box, name and list of Building entries, and each Building carries its floors and a Point.
 */
package com.bramerel.dropin.core.data.remote.model

/**
 * Fields typed nullable, such as photos, website and defaultBuilding, may be null, while every
 * other field must be supplied.
 */
data class Venue(
    val address: Address,
    val bbox: Bbox,
    val buildings: List<Building>,
    val businessStatus: BusinessStatus?,
    val country: String,
    val description: StringWithLocale?,
    val icon: String?,
    val id: String,
    val labelCenter: LabelCenter,
    val name: StringWithLocale,
    val openingHours: String?,
    val organization: List<Any>,
    val owner: String,
    val phone: String?,
    val photos: List<Photo>?,
    val publicData: List<String>,
    val region: String,
    val restricted: Boolean,
    val signalMap: Boolean,
    val totalPhotoCount: Int,
    val type: String,
    val venueOutlineId: Int,
    val visualMap: Boolean,
    val website: String?,

    val defaultBuilding: String?,
) {

    data class BusinessStatus(
        val status: String
    )

    /**
     * Only venueId and address are var here, so these two can be reassigned after construction.
     */
    data class Building(
        val buildingOutlineId: Int,
        val buildingName: StringWithLocale?,
        val floors: List<Floor>,
        val id: String,
        val labelCenter: LabelCenter,
        val name: StringWithLocale,
        val point: Point,
        val signalMap: Boolean,
        val visualMap: Boolean,
        var venueId: String,
        var address: Address,
    )

    data class Point(
        val coordinates: List<Double>,
        val type: String
    )

}

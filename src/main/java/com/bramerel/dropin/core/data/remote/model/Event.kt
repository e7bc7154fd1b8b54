/*
 * Immutable value types describing one event with its venue, schedule, media, map locations and
 * per-language text. They only hold data and do no parsing or checks. As data classes, they
 * compare equal when all declared properties are equal.
 */
package com.bramerel.dropin.core.data.remote.model

/**
 * Dates and times stay raw strings, so any parsing against zoneId happens elsewhere. Banners,
 * videos, phone, email, timeType and socialInfo may be null, but icons, locations and pois may
 * not.
 */
data class Event(
    val banners: List<Banner>?,
    val details: List<Detail>,
    val endDate: String,
    val endDateTime: String,
    val endTime: String,
    val icons: List<Icon>,
    val id: String,
    val isExpire: Boolean,
    val locations: List<EventLocation>,
    val pois: List<EventPoi>,
    val startDate: String,
    val startDateTime: String,
    val startTime: String,
    val state: String,
    val venueAddress: Address,
    val venueId: String,
    val phone: String?,
    val email: String?,
    val venueName: StringWithLocale,
    val videos: List<Video>?,
    val dateType: String,
    val timeType: String?,
    val socialInfo: SocialInfo?,
    val zoneId: String,
) {
    /**
     * Each handle may be null on its own.
     */
    data class SocialInfo(
        val facebook: String?,
        val instagram: String?,
        val twitter: String?,
    )

    data class Icon(
        val basePhoto: String,
        val eventId: String,
        val id: String,
        val photoType: String,
        val smallPhoto: String?,
    )

    data class Video(
        val eventId: String,
        val id: String,
        val previewPhoto: String,
        val url: String,
    )

    data class Banner(
        val basePhoto: String,
        val eventId: String,
        val id: String,
        val largePhoto: String,
        val mediumPhoto: String,
        val originalPhoto: String,
        val photoType: String,
    )

    data class EventPoi(
        val eventId: String,
        val id: String,
        val poiId: String,
    )

    /**
     * lat and lon are required doubles, while level, levelId and ordinal may be absent. ordinal is
     * a String, not a number.
     */
    data class EventLocation(
        val buildingId: String,
        val buildingName: StringWithLocale,
        val eventId: String,
        val id: String,
        val lat: Double,
        val level: String?,
        val levelId: String?,
        val lon: Double,
        val type: String,
        val venueId: String,
        val ordinal: String?,
    )

    /**
     * Each entry pairs a name and description with a language string.
     */
    data class Detail(
        val description: String,
        val language: String,
        val name: String,
    )
}

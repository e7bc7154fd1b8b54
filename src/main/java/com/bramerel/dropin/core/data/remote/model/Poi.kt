/*
 * A point of interest as read from JSON by Gson, with nested types for business status,
 * per-language names and descriptions, coordinates, opening, special and service hours, and photos
 * with their sizes. The two locale methods read the JVM default locale on every call and return
 * the matching language variant of the name or description, falling back to the default variant.
 */
package com.bramerel.dropin.core.data.remote.model

import com.google.gson.annotations.SerializedName
import java.util.Locale

data class Poi(
    val accessibilityDetail: AccessibilityDetail,
    val buildingId: String,
    val businessStatus: BusinessStatus?,
    val category: List<String>,
    val description: String?,
    val descriptions: Description?,
    val floor: String,
    val floorId: String,
    val id: String,
    val location: Location,
    val name: Name,
    val openingHours: String?,
    val osmRefId: Int,
    val photos: List<Photo>?,
    val poiId: String,
    val totalPhotoCount: Int,
    val distance: Double?,
    val phone: String?,
    val website: String?,
    val email: String?,
    val angle: Double?,
    val distanceSource: String?,
    val specialHours: List<SpecialHours>?,
    val serviceHours: List<ServiceHours>,
    val keywords: String?,
    val siteCode: String?,
    val refPhotoId: String?,
    val venueId: String,
    val icon: String?
) {
    /**
     * Has no properties, so any JSON content under this key is dropped when the object is built.
     */
    class AccessibilityDetail

    data class BusinessStatus(
        val closedDate: String?,
        val correctSiteCode: String?,
        val reopenDate: String?,
        val status: String
    )
    /**
     * SerializedName maps the hyphenated keys "zh-Hans" and "zh-Hant", which are not valid Kotlin
     * names, to camel-case properties.
     */
    data class Description(
        val default: String?,
        @SerializedName("zh-Hans")
        val zhHans: String?,
        @SerializedName("zh-Hant")
        val zhHant: String?,
        val ja: String?,
        val en: String?,
        val ko: String?
    )

    data class Location(
        val lat: Double,
        val lon: Double
    )

    data class SpecialHours(
        val hours: String?,
        val startDate: String?,
        val endDate: String?,
        val description: String?,
    )

    data class ServiceHours(
        val category: String,
        val hours: String,
        val phone: String,
    )

    data class Name(
        val default: String?,
        val en: String?,
        @SerializedName("zh-Hans")
        val zhHans: String?,
        @SerializedName("zh-Hant")
        val zhHant: String?,
        val ja: String?,
        val ko: String?
    )

    /**
     * classifications is typed Any, so Gson fills it with its generic maps, lists, strings or
     * numbers rather than a fixed model.
     */
    data class Photo(
        val aspectRatio: String,
        val captions: String?,
        val classifications: Any,
        val coordinates: Coordinates,
        val dateAdded: String,
        val id: String,
        val photoBy: String?,
        val photoSizes: PhotoSizes,
        val source: String,
        val type: String
    )

    data class Coordinates(
        val latitude: Double,
        val longitude: Double
    )

    data class PhotoSizes(
        val original: PhotoSize?,
        val large: PhotoSize?,
        val small: PhotoSize?
    )

    data class PhotoSize(
        val pixelHeight: Int,
        val pixelWidth: Int,
        val url: String?
    )

    fun getNameWithLocale(): String {
        val locale = Locale.getDefault()
        // Each branch falls back to name.default; if that is also null, the literal text "null" is
        // returned, so callers never get a Kotlin null.
        return when (Locale.getDefault().language) {
            // Simplified for mainland China or a "Hans" script tag, traditional otherwise
            Locale.CHINESE.language -> {
                // Example: zh-TW gives country TW and tag "zh-TW" with no "Hans", so zhHant is
                // used; zh-Hans-SG contains "Hans", so zhHans is used; zh-CN skips to the else
                // branch.
                if (locale.country != "CN") {
                    if (!locale.toLanguageTag().contains("Hans")) name.zhHant
                        ?: name.default else name.zhHans
                        ?: name.default
                } else {
                    name.zhHans ?: name.default
                }
            }

            Locale.KOREAN.language -> name.ko ?: name.default
            Locale.JAPANESE.language -> name.ja ?: name.default
            Locale.ENGLISH.language -> name.en ?: name.default
            else -> name.default
        } ?: name.default ?: "null"
    }

    fun getDefaultCategory(): String {
        // An empty category list yields an empty string rather than throwing on index 0.
        return if (category.isNotEmpty()) category[0] else ""
    }

    /**
     * Uses the same language choice as getNameWithLocale, but returns null when descriptions is
     * null or every fallback is null.
     */
    fun getDescriptionWithLocale(): String? {
        val locale = Locale.getDefault()
        return when (locale.language) {
            Locale.CHINESE.language -> {
                if (locale.country != "CN") {
                    if (!locale.toLanguageTag().contains("Hans")) descriptions?.zhHant
                        ?: descriptions?.default else descriptions?.zhHans
                        ?: descriptions?.default
                } else {
                    descriptions?.zhHans ?: descriptions?.default
                }
            }

            Locale.KOREAN.language -> descriptions?.ko ?: descriptions?.default
            Locale.JAPANESE.language -> descriptions?.ja ?: descriptions?.default
            Locale.ENGLISH.language -> descriptions?.en ?: descriptions?.default
            else -> descriptions?.default
        } ?: descriptions?.default
    }
}

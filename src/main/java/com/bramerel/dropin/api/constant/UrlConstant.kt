/*
 * Builds image URLs on the map data server by appending "images/" and a relative path to the
 * base-URL string resource. That resource is read through BramerelMapContext, so DISdk.init must
 * have run first. Icons and markers come paired with their material's default image.
 */
package com.bramerel.dropin.api.constant

import com.bramerel.dropin.R
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext

/**
 * The images of the map data server (R.string.map_service_base_url): icons are kept per material
 * path (DIConfig.materialPath) and category, photos under their own folders.
 */
private fun imageUrl(path: String): String =
    BramerelMapContext.getContext().getString(R.string.map_service_base_url) + "images/" + path

/**
 * Example: materialPath "m1" gives the base URL + "images/m1/route/start.png".
 */
fun getRouteStartIconFullUrl(materialPath: String): String = imageUrl("$materialPath/route/start.png")

fun getRouteEndIconFullUrl(materialPath: String): String = imageUrl("$materialPath/route/end.png")

/**
 * The marker of a category, falling back to the material's default marker.
 */
fun getMarkerUrls(category: String, materialPath: String): IconUrls =
    IconUrls(imageUrl("$materialPath/marker/$category.png"), imageUrl("$materialPath/marker/default.png"))

/**
 * The icon of a category, falling back to the material's default icon.
 */
fun getIconUrls(category: String, materialPath: String): IconUrls =
    IconUrls(imageUrl("$materialPath/icon/$category.png"), imageUrl("$materialPath/icon/default.png"))

/**
 * A photo path as the server gives it becomes a full URL; a full URL stays, no path gives null.
 */
fun getFullEventPhotoUrl(path: String?): String? = fullUrl("events/", path)

fun getFullPoiPhotoUrl(path: String?): String? = fullUrl("pois/", path)

/**
 * Example: folder "pois/" and path "/a/b.jpg" give the base URL + "images/pois/a/b.jpg", with one
 * leading slash removed; null and "" both give null.
 */
private fun fullUrl(folder: String, path: String?): String? = when {
    path.isNullOrEmpty() -> null
    path.startsWith("http://") || path.startsWith("https://") -> path
    else -> imageUrl(folder + path.removePrefix("/"))
}

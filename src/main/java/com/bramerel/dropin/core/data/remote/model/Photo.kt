package com.bramerel.dropin.core.data.remote.model

/**
 * Photo
 */
data class Photo(
    val aspectRatio: String,
    val coordinates: Coordinates,
    val dateAdded: String,
    val id: String,
    val photoBy: String,
    val photoSizes: PhotoSizes,
    val source: String,
    val type: String
)

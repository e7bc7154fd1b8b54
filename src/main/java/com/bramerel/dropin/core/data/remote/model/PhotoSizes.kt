package com.bramerel.dropin.core.data.remote.model

/**
 * Photo sizes
 */
data class PhotoSizes(
    val large: Large,
    val medium: Medium,
    val original: Original,
    val small: Small,
    val thumbnail: Thumbnail,
    val xlarge: Xlarge,
    val xxlarge: Xxlarge
)

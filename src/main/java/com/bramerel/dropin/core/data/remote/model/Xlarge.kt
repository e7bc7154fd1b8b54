/*
 * One image rendition: its height and width in pixels and the URL it loads from.
 */
package com.bramerel.dropin.core.data.remote.model

data class Xlarge(
    val pixelHeight: Int,
    val pixelWidth: Int,
    val url: String
)

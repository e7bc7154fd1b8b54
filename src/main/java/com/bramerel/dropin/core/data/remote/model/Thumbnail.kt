/*
 * Immutable value pairing an image's pixel height and width with its URL.
 */
package com.bramerel.dropin.core.data.remote.model

data class Thumbnail(val pixelHeight: Int, val pixelWidth: Int, val url: String)

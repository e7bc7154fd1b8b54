/*
 * Same shape as Large and Original: pixel height, pixel width and url.
 */
package com.bramerel.dropin.core.data.remote.model

data class Medium(
    val pixelHeight: Int,
    val pixelWidth: Int,
    val url: String
)

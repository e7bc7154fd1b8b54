/*
 * Holds a url with integer pixel height and width, the same three fields as Medium and Original.
 */
package com.bramerel.dropin.core.data.remote.model

data class Large(
    val pixelHeight: Int,
    val pixelWidth: Int,
    val url: String
)

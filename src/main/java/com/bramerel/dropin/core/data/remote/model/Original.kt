/*
 * Same shape as Large and Medium: integer pixel height and width plus a url string.
 */
package com.bramerel.dropin.core.data.remote.model

data class Original(
    val pixelHeight: Int,
    val pixelWidth: Int,
    val url: String
)

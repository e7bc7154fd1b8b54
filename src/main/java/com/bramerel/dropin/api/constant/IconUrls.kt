package com.bramerel.dropin.api.constant

/**
 * An icon's URL and the URL to fall back on when it cannot be loaded.
 */
data class IconUrls(
    val url: String?,
    val defaultUrl: String?
)

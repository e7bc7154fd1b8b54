/*
 * Holds one title per language code, each null when absent; Gson fills them, mapping the
 * hyphenated Chinese keys through the annotations.
 */
package com.bramerel.dropin.core.data.remote.model

import com.google.gson.annotations.SerializedName

data class Title (
    @SerializedName("zh-Hans")
    val zhHans: String?,
    @SerializedName("zh-Hant")
    val zhHant: String?,
    val en: String?,
    val ja: String?,
    val ko: String?,
    val th: String?,
)

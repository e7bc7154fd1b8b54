package com.bramerel.dropin.core.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * An address in each language; only default is required.
 */
data class Address(
    val default: Default,
    val en: En?,
    val ja: Ja?,
    val ko: Ko?,
    @SerializedName("zh-Hans")
    val zhHans: ZhHans?,
    @SerializedName("zh-Hant")
    val zhHant: ZhHant?
)

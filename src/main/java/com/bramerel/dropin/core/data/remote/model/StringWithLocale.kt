/*
 * Holds one text per locale; Gson maps the hyphenated zh-Hans and zh-Hant JSON keys to these
 * fields, and every field has a default, so a no-argument instance can be built.
 */
package com.bramerel.dropin.core.data.remote.model

import com.google.gson.annotations.SerializedName

data class StringWithLocale(
    val default: String = "",
    val en: String? = "",
    val ja: String? = "",
    val ko: String? = "",

    @SerializedName("zh-Hans")
    val zhHans: String? = "",

    @SerializedName("zh-Hant")
    val zhHant: String? = ""
)

/** Stands in for a missing name. */
val defaultStringWithLocale: StringWithLocale = StringWithLocale()

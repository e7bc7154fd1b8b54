/*
 * Picks one display text from the per-language fields: a linked resource wins, then the field for
 * the default locale, then default, then "".
 */
package com.bramerel.dropin.core.beans

import androidx.annotation.StringRes
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import java.util.Locale

/**
 * A text in the languages the SDK shows. [default] is used where the locale's own text is missing.
 */
data class StringsWithLanguage(
    val default: String?,
    val en: String? = null,
    val ja: String? = null,
    val ko: String? = null,
    val zhHans: String? = null,
    val zhHant: String? = null,
) {
    /** A string resource that stands for this text; 0 when there is none. */
    @StringRes
    var linkedStringRes: Int = 0

    /** The linked string resource when set, else the text of the default locale. */
    val nameWithLocale: String
        get() {
            // linkedStringRes is declared outside the constructor, so it takes no part in equals,
            // hashCode or copy, and a copy drops the link.
            if (linkedStringRes != 0) return BramerelMapContext.getContext().getString(linkedStringRes)
            // The locale is read on every access, so a locale change shows on the next read.
            val locale = Locale.getDefault()
            val text = when (locale.language) {
                "en" -> en
                "ja" -> ja
                "ko" -> ko
                "zh" -> if (locale.country == "CN" || locale.script == "Hans") zhHans else zhHant
                else -> null
            }
            return text ?: default ?: ""
        }
}

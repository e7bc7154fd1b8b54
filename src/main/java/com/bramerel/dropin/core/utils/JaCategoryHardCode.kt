/*
 * Looks up a fixed Japanese display name by category key. Keys must match exactly, so a dotted
 * subcategory missing from the table gets null rather than its parent's name.
 */
package com.bramerel.dropin.core.utils

/**
 * Japanese names of the categories the SDK names, for category titles that have no Japanese text.
 */
object JaCategoryHardCode {
    private val names = mapOf(
        "restaurants" to "レストラン",
        "shopping" to "ショッピング",
        "arts_entertainment" to "アート・エンターテインメント",
        "facility.restroom" to "トイレ",
        "facility.toilet_facility" to "トイレ設備",
        "facility.mothersroom" to "授乳室",
        "facility.baby_changing" to "おむつ交換台",
        "facility.wheelchair_assist" to "車いす補助",
        "facility.fire_extinguisher" to "消火器",
        "facility.parking" to "駐車場",
        "facility.gate.entry" to "入口",
        "facility.attractions" to "アトラクション",
    )

    fun findJaCategoryName(category: String): String? = names[category]
}

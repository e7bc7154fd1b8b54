/*
 * Tracks which single origin a POI was opened from, as a one-shot flag. Each setter clears every
 * flag and then raises its own, so at most one is set. getSource turns that flag into a label and
 * clears all flags, so a second call returns null until a setter runs again.
 */
package com.bramerel.dropin.core.collection

data class PoiSourceHelper(
    private var isFromSearch: Boolean = false,
    private var isFromCategory: Boolean = false,
    private var isFromMap: Boolean = false,
    private var isFromEvent: Boolean = false,
    private var isFromRecommendation: Boolean = false
) {
    /**
     * Returns null when no flag is set. If the constructor set several flags, category wins, then
     * event, search, map and recommendation.
     */
    fun getSource(): String? {
        return when {
            isFromCategory -> "category"
            isFromEvent -> "event"
            isFromSearch -> "search"
            isFromMap -> "map"
            isFromRecommendation -> "recommendation"
            else -> null
        }.also {
            // Resetting after the read makes each recorded source reportable only once.
            setAllFalse()
        }
    }

    private fun setAllFalse() {
        isFromCategory = false
        isFromSearch = false
        isFromMap = false
        isFromEvent = false
        isFromRecommendation = false
    }

    fun setFromCategory() {
        setAllFalse()
        isFromCategory = true
    }

    fun setFromSearch() {
        setAllFalse()
        isFromSearch = true
    }

    fun setFromMap() {
        setAllFalse()
        isFromMap = true
    }

    fun setFromEvent() {
        setAllFalse()
        isFromEvent = true
    }

    fun setFromRecommendation() {
        setAllFalse()
        isFromRecommendation = true
    }
}

/*
 * Records whether a search began from a building or from a venue. Each setter clears both flags
 * before raising its own.
 */
package com.bramerel.dropin.core.collection

data class SearchSourceHelper(
    private var isFromBuilding: Boolean = false,
    private var isFromVenue: Boolean = false
) {
    /**
     * Reading does not reset the flags, so the same label returns on every call until another
     * setter runs.
     */
    fun getSource(): String? {
        return when {
            isFromBuilding -> "building"
            isFromVenue -> "venue"
            else -> null
        }
    }

    private fun setAllFalse() {
        isFromBuilding = false
        isFromVenue = false
    }

    fun setFromVenue() {
        setAllFalse()
        isFromVenue = true
    }

    fun setFromBuilding() {
        setAllFalse()
        isFromBuilding = true
    }
}

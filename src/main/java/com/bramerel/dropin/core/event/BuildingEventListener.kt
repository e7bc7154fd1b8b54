/*
 * Callbacks that the building page raises, one for each user action, so the host can open shops,
 * searches, sharing, directions, or close the page.
 */
package com.bramerel.dropin.core.event

import com.bramerel.dropin.core.beans.BuildingInfo
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.beans.ShareLocationInfo

/**
 * What the user does on the building page. onClose gets the building shown, null when it is not known.
 */
interface BuildingEventListener {
    fun onShopClick(poiId: String)
    /**
     * category is a (code, name) pair.
     */
    fun onSearchByCategory(id: String, category: Pair<String, String>)
    fun onSearchByKeyword(venueId: String)
    fun onShare(param: BuildingInfo, link: String)
    fun onShareLocation(shareLocationInfo: ShareLocationInfo, link: String)
    fun onDirect(desPoint: DirectPoint, boundVenueId: String)
    fun onClose(param: BuildingInfo?)
}

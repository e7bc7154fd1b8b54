/*
 * Callbacks that the venue page raises, one for each user action; unlike the building page, a
 * venue's page can also open one of its buildings.
 */
package com.bramerel.dropin.core.event

import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.core.beans.VenueInfo

/**
 * What the user does on the venue page. category is the pair (category code, category name).
 */
interface VenueEventListener {
    fun onBuildingClick(buildingId: String)
    fun onShopClick(poiId: String)
    fun onSearchByCategory(id: String, category: Pair<String, String>)
    fun onSearchByKeyword(venueId: String)
    fun onShare(param: VenueInfo, link: String)
    fun onShareLocation(shareLocationInfo: ShareLocationInfo, link: String)
    fun onDirect(desPoint: DirectPoint, boundVenueId: String)
    /**
     * Closing carries no value here, unlike the building and POI pages.
     */
    fun onClose(param: Void?)
}

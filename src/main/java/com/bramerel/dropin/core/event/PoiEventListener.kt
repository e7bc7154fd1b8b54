/*
 * Callbacks that the POI page raises, one for each user action, from opening an event to sharing,
 * directions and closing.
 */
package com.bramerel.dropin.core.event

import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.beans.PoiInfo
import com.bramerel.dropin.core.beans.ShareLocationInfo

/**
 * What the user does on the POI page. onClose gets the POI shown, null when it is not known.
 */
interface PoiEventListener {
    fun onEventClick(eventId: String)
    /**
     * The link is handed on together with the POI shown.
     */
    fun onShare(param: PoiInfo, link: String)
    fun onShareLocation(shareLocationInfo: ShareLocationInfo, link: String)
    fun onDirect(desPoint: DirectPoint, boundVenueId: String)
    fun onClose(param: PoiInfo?)
}

/*
 * Holds process-wide SDK state in a singleton object, with every field a plain var, so whatever
 * was set last is what the next reader sees. appModule's DIConfig factory reads config at each
 * injection, so replacing it affects only objects created afterwards.
 */
package com.bramerel.dropin.impl

import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.event.BuildingEventListener
import com.bramerel.dropin.core.event.MapEventListener
import com.bramerel.dropin.core.event.NavigationEventListener
import com.bramerel.dropin.core.event.PoiEventListener
import com.bramerel.dropin.core.event.SearchByCategoryEventListener
import com.bramerel.dropin.core.event.SearchByKeywordEventListener
import com.bramerel.dropin.core.event.VenueEventListener

/**
 * What the SDK keeps between calls: the config of the started view, the peek height of the
 * bottom sheet and the listeners that the screens call.
 */
object DropInUISDKImpl {
    /**
     * This stays the default DIConfig() until a caller assigns one.
     */
    var config: DIConfig = DIConfig()

    /** In dp. */
    var bottomSheetPeekHeight: Int = 100

    /**
     * Every listener starts as null, so a reader must skip the call when none is set.
     */
    var venueEventListener: VenueEventListener? = null
    var buildingEventListener: BuildingEventListener? = null
    var poiEventListener: PoiEventListener? = null
    var navigationEventListener: NavigationEventListener? = null
    var searchByCategoryEventListener: SearchByCategoryEventListener? = null
    var searchByKeywordEventListener: SearchByKeywordEventListener? = null
    var mapEventListener: MapEventListener? = null
}

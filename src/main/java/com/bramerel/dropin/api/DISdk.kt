/*
 * Sets up the drop-in UI once per process and then holds the host app's settings. init prepares
 * BramerelMapContext, a log file, a Koin container and CognitoContext, in that order. Each setter
 * writes straight into a shared field of DropInUISDKImpl, where the screens read it. init may be
 * called more than once: the log and Koin steps are guarded, while the two context inits run on
 * every call. The setters can be called in any order, and a later call replaces the earlier value.
 */
package com.bramerel.dropin.api

import android.content.Context
import com.bramerel.dropin.core.event.BuildingEventListener
import com.bramerel.dropin.core.event.MapEventListener
import com.bramerel.dropin.core.event.NavigationEventListener
import com.bramerel.dropin.core.event.PoiEventListener
import com.bramerel.dropin.core.event.SearchByCategoryEventListener
import com.bramerel.dropin.core.event.SearchByKeywordEventListener
import com.bramerel.dropin.core.event.VenueEventListener
import com.bramerel.dropin.core.utils.setupLog
import com.bramerel.dropin.di.webModule
import com.bramerel.dropin.impl.DropInUISDKImpl
import com.bramerel.dropin.impl.dropInModules
import com.bramerel.map.auth.CognitoContext
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import java.io.File
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin

/**
 * The entry point of the Drop-in UI: call [init] before a DropInView is made, then set the
 * listeners that the screens call.
 */
object DISdk {

    /**
     * Becomes true after the first setupLog call, so later init calls leave the log as it is; the
     * flag lasts only as long as the process.
     */
    private var logReady = false

    /**
     * Can be called again: the log and the dependency container are set up once. Starts the licence
     * verification.
     */
    fun init(context: Context) {
        // Runs on every init call, unlike the guarded log and Koin steps below.
        BramerelMapContext.init(context)
        if (!logReady) {
            // The path is built from applicationContext, so it does not depend on which Context
            // was passed in.
            setupLog(File(context.applicationContext.filesDir, "dropin_log").path)
            logReady = true
        }
        // Koin is started only when no global container exists yet; if the host app already
        // started Koin, this call does not load dropInModules or webModule.
        if (GlobalContext.getOrNull() == null) {
            startKoin {
                androidContext(context.applicationContext)
                modules(dropInModules + webModule)
            }
        }
        // Like BramerelMapContext.init, this runs on every init call.
        CognitoContext.init(context)
    }

    /**
     * Only stores the number; nothing here converts it or checks its range.
     */
    fun setBottomSheetPeekHeight(dp: Int) {
        DropInUISDKImpl.bottomSheetPeekHeight = dp
    }

    /**
     * There is one listener per kind: each setter replaces the one held in DropInUISDKImpl, so
     * setting a second listener drops the first.
     */
    fun setVenueEventListener(listener: VenueEventListener) {
        DropInUISDKImpl.venueEventListener = listener
    }

    fun setBuildingEventListener(listener: BuildingEventListener) {
        DropInUISDKImpl.buildingEventListener = listener
    }

    fun setPoiEventListener(listener: PoiEventListener) {
        DropInUISDKImpl.poiEventListener = listener
    }

    fun setNavigationEventListener(listener: NavigationEventListener) {
        DropInUISDKImpl.navigationEventListener = listener
    }

    fun setSearchByCategoryEventListener(listener: SearchByCategoryEventListener) {
        DropInUISDKImpl.searchByCategoryEventListener = listener
    }

    fun setSearchByKeywordEventListener(listener: SearchByKeywordEventListener) {
        DropInUISDKImpl.searchByKeywordEventListener = listener
    }

    fun setMapEventListener(listener: MapEventListener) {
        DropInUISDKImpl.mapEventListener = listener
    }
}

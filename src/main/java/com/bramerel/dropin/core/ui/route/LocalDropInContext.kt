/*
 * Bundles what every screen needs and hands it down through a composition local, which screens
 * read as LocalDropInContext.current. mapFloor is State, so a screen that reads its value
 * recomposes when the map's floor changes.
 */
package com.bramerel.dropin.core.ui.route

import androidx.compose.runtime.State
import androidx.compose.runtime.staticCompositionLocalOf
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.interfaces.INaviController
import com.bramerel.dropin.core.location.DropInPositioningProvider
import com.bramerel.dropin.core.ui.component.DropInBottomSheetState
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.mapbox.mapboxsdk.maps.MapboxMap

/**
 * What the screens of a started DropInView share: also the map, and its selected floor as state
 * (it changes with each selection on the map), the user's position, and the renderer's map, whose
 * style holds what the screens draw (the route).
 */
class DropInContext(
    val config: DIConfig,
    val naviController: INaviController,
    val bottomSheetState: DropInBottomSheetState,
    val map: IBramerelMap,
    val mapFloor: State<FloorInfo?>,
    val positioning: DropInPositioningProvider,
    val mapboxMap: MapboxMap? = null,
)

/**
 * There is no default: reading it where no value is provided throws. Being static, a newly
 * provided value recomposes everything below the provider, not only its readers.
 */
val LocalDropInContext = staticCompositionLocalOf<DropInContext> { error("LocalDropInContext is given by a started DropInView") }

package com.bramerel.dropin.core.ui.screen.building

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.R
import com.bramerel.dropin.core.ui.component.TitleBox
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.map.FloorSelectorButton
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.screen.selector.FloorItemInfo
import com.bramerel.dropin.core.viewmodel.FloorSelectorUIState
import com.bramerel.dropin.impl.DropInUISDKImpl

/**
 * moveCamera is false when the building was tapped on the map, which already shows it.
 */
data class BuildingDetailRoute(val buildingId: String, val moveCamera: Boolean = true)

/**
 * The building page. onClose gets the building once its data is loaded. The floor selector offers
 * the floors of the building as the map knows it; a click selects that floor on the map.
 */
@Composable
internal fun BuildingDetailScreen(route: BuildingDetailRoute) {
    val dropInContext = LocalDropInContext.current
    // read first: the map's building and floors are read again at each selection on the map
    val currentFloor = dropInContext.mapFloor.value
    val building = dropInContext.map.buildings[route.buildingId]
    val floorSelector = FloorSelectorUIState(building?.floors.orEmpty().map { FloorItemInfo(building!!, it) })
    Column {
        TitleBox(
            title = stringResource(R.string.details),
            subTitle = route.buildingId,
            onClosePress = { DropInUISDKImpl.buildingEventListener?.onClose(null) }
        )
        Row(Modifier.padding(horizontal = mainHorizontalPadding), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            floorSelector.floorItemInfos.forEach { item ->
                FloorSelectorButton(item.building, item.floor, currentFloor?.id) {
                    dropInContext.map.selectFloorById(item.floor.id, 0, null)
                }
            }
        }
    }
}

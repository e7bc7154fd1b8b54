/*
 * Draws a single square floor-selector button for the building shown on an indoor map, labelled
 * with the current floor's code. FloorSelectorButton checks its inputs and hands the floor info to
 * CollapseBox, which styles the button and passes a badge flag to ItemBox. ItemBox draws the text
 * and the badge and reports taps back up as the caller's onClick.
 */
package com.bramerel.dropin.core.ui.map

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.core.ui.floorSelectorSize
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo

@Composable
fun FloorSelectorButton(
    mapCurrentBuilding: IndoorBuilding?,
    mapCurrentFloorInfo: FloorInfo?,
    currentFloor: String?,
    onClick: () -> Unit,
) {
    // Nothing is drawn unless a building is present and it lists at least one floor name; each
    // failed check returns before any UI is emitted.
    val buildingValue = mapCurrentBuilding ?: return
    if (buildingValue.floorNames.size == 0) {
        return
    }
    // Floor info must also be present, because the button label and the badge check both read from
    // it.
    mapCurrentFloorInfo ?: return
    mapCurrentFloorInfo.apply {
        CollapseBox(this, currentFloor, onClick)
    }
}

@Composable
private fun CollapseBox(info: FloorInfo, currentFloor: String?, onClick: () -> Unit) {
    // The shadow and the clip use the same buttonShape, so the shadow outline matches the rounded
    // button edge.
    Box(
        Modifier
            .shadow(
                elevation = 5.dp,
                shape = DropInTheme.shapes.buttonShape
            )
            .clip(DropInTheme.shapes.buttonShape)
    ) {
        // The label is the floor's code, not an entry from floorNames. The badge shows only when
        // currentFloor equals info.id, and a null currentFloor never shows it.
        info.code.also {
            ItemBox(
                it,
                DropInTheme.colors.floorSelectorCurrentColor,
                DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Bold),
                DropInTheme.colors.floorSelectorCurrentTextColor,
                currentFloor == info.id
            ) {
                // The floor name that ItemBox passes back is dropped here, so the caller only
                // learns that the button was tapped.
                onClick()
            }
        }
    }
}

@Composable
private fun ItemBox(
    floorName: String,
    backgroundColor: Color,
    textStyle: TextStyle,
    textColor: Color,
    needRedDot: Boolean,
    onFloorClick: (String) -> Unit
) {
    // Remembering the interaction source keeps one instance across recompositions, and indication
    // = null means a tap shows no ripple.
    val interactionSource by remember { mutableStateOf(MutableInteractionSource()) }
    Box(
        modifier = Modifier
            .size(floorSelectorSize)
            .background(backgroundColor)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = {
                    onFloorClick(floorName)
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        BadgedBox(
            badge = {
                if (needRedDot) {
                    // The offset moves the badge 2dp right and 2dp up from its default anchor on
                    // the text.
                    Badge(
                        modifier = Modifier.offset(2.dp, (-2).dp),
                        backgroundColor = DropInTheme.colors.badgeColor
                    )
                }
            }) {
            Text(
                text = floorName,
                color = textColor,
                style = textStyle,
            )
        }
    }
}

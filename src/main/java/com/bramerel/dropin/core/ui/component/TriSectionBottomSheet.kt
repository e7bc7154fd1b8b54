/*
 * Shows content in a bottom sheet that snaps between three heights: a peek height, half the space
 * the parent gives, and all of it. DropInBottomSheetState holds the current section as Compose
 * state. TriSectionBottomSheet reads that state to pick the sheet's height. When a vertical drag
 * stops, it calls move with one step up or down, chosen by the drag's sign. While lock is in
 * force, every change of section is dropped, from drags and from expand alike, until unlock is
 * called.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.core.ui.theme.DropInTheme

/** The three heights of the bottom sheet: the peek height, half the screen, the whole screen. */
enum class TriSectionBottomSheetState { COLLAPSE, HALF_EXPAND, EXPAND }

/**
 * Where the bottom sheet stands. A drag on the sheet moves it one section up or down, unless it
 * is locked.
 */
class DropInBottomSheetState {
    /**
     * Backed by Compose state, so the sheet recomposes at its new height on each change; only
     * moveTo writes it.
     */
    var currentValue by mutableStateOf(TriSectionBottomSheetState.COLLAPSE)
        private set
    /**
     * A plain field, not state: changing it recomposes nothing and only gates later calls of
     * moveTo.
     */
    private var locked = false

    fun lock() {
        locked = true
    }

    fun unlock() {
        locked = false
    }

    fun expand() = moveTo(TriSectionBottomSheetState.EXPAND)

    /** One section up for steps = 1, one down for steps = -1. */
    internal fun move(steps: Int) {
        // The ordinal plus steps is clamped to the entries, so a move past either end stays there.
        // From COLLAPSE (0), steps = -1 gives -1, clamped to 0. From EXPAND (2), steps = 1 gives
        // 3, clamped to 2. Steps = 2 from COLLAPSE reaches EXPAND.
        val values = TriSectionBottomSheetState.entries
        moveTo(values[(currentValue.ordinal + steps).coerceIn(0, values.lastIndex)])
    }

    private fun moveTo(value: TriSectionBottomSheetState) {
        // While locked, the value is dropped, not kept: unlocking does not apply a move asked for
        // in the meantime.
        if (!locked) currentValue = value
    }
}

@Composable
fun TriSectionBottomSheet(state: DropInBottomSheetState, peekHeight: Dp, content: @Composable () -> Unit) {
    // Fills the parent, so maxHeight is the whole space and the sheet sits at its bottom.
    BoxWithConstraints(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        // HALF_EXPAND never goes below the peek height: with a 600 dp parent and a 350 dp peek, it
        // is 350 dp rather than 300 dp.
        val height = when (state.currentValue) {
            TriSectionBottomSheetState.COLLAPSE -> peekHeight
            TriSectionBottomSheetState.HALF_EXPAND -> maxOf(peekHeight, maxHeight / 2)
            TriSectionBottomSheetState.EXPAND -> maxHeight
        }
        // The sum of the drag deltas over one gesture, reset when the drag stops. Only its sign is
        // used, so even a one-pixel drag moves the sheet a whole section.
        var dragged by remember { mutableFloatStateOf(0f) }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .clip(DropInTheme.shapes.bottomSheetShape)
                .background(DropInTheme.colors.bottomSheetBgColor)
                .draggable(
                    state = rememberDraggableState { dragged += it },
                    orientation = Orientation.Vertical,
                    onDragStopped = {
                        // dragging up is negative
                        if (dragged != 0f) state.move(if (dragged < 0) 1 else -1)
                        dragged = 0f
                    }
                )
        ) {
            // The drag handle: a 36 by 4 dp rounded bar centred above the content.
            Box(
                modifier = Modifier
                    .padding(vertical = 8.dp)
                    .size(width = 36.dp, height = 4.dp)
                    .clip(CircleShape)
                    .background(DropInTheme.colors.dividerColor)
                    .align(Alignment.CenterHorizontally)
            )
            content()
        }
    }
}

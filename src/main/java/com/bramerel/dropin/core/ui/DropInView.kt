package com.bramerel.dropin.core.ui

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.CompositionLocalProvider
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.interfaces.INaviController
import com.bramerel.dropin.core.ui.component.DropInBottomSheetState
import com.bramerel.dropin.core.ui.component.TriSectionBottomSheet
import com.bramerel.dropin.core.ui.route.CurrentScreen
import com.bramerel.dropin.core.ui.route.DropInContext
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.route.NaviController
import com.bramerel.dropin.core.ui.theme.BramerelDropInSDKTheme
import com.bramerel.dropin.core.utils.setLocale
import com.bramerel.dropin.impl.DropInUISDKImpl

/**
 * The Drop-in UI: the map, and over it a bottom sheet that shows the current screen. Call
 * DISdk.init first, then [start].
 */
class DropInView(context: Context) : FrameLayout(context) {
    /** Where the map goes. */
    private val mapContainer = FrameLayout(context)
    private val bottomSheet = ComposeView(context)
    internal val naviController = NaviController()

    init {
        addView(mapContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(bottomSheet, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Shows the UI of config. naviControllerCallback gets the controller that moves the UI between
     * its screens; the sheet is empty until the first navigateTo.
     */
    fun start(config: DIConfig, naviControllerCallback: (INaviController) -> Unit) {
        DropInUISDKImpl.config = config
        setLocale(context, config.language)
        val dropInContext = DropInContext(config, naviController, DropInBottomSheetState())
        val peekHeight = DropInUISDKImpl.bottomSheetPeekHeight.dp
        bottomSheet.setContent {
            BramerelDropInSDKTheme(config) {
                CompositionLocalProvider(LocalDropInContext provides dropInContext) {
                    TriSectionBottomSheet(dropInContext.bottomSheetState, peekHeight) {
                        CurrentScreen(naviController)
                    }
                }
            }
        }
        naviControllerCallback(naviController)
    }
}

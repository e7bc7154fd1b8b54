package com.bramerel.dropin.core.ui.route

import androidx.compose.runtime.staticCompositionLocalOf
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.interfaces.INaviController
import com.bramerel.dropin.core.ui.component.DropInBottomSheetState

/**
 * What the screens of a started DropInView share.
 */
class DropInContext(
    val config: DIConfig,
    val naviController: INaviController,
    val bottomSheetState: DropInBottomSheetState,
)

val LocalDropInContext = staticCompositionLocalOf<DropInContext> { error("LocalDropInContext is given by a started DropInView") }

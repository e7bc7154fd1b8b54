/*
 * Registers with Koin a view model factory for WebContainerViewModel, built with the Android
 * application.
 */
package com.bramerel.dropin.di

import com.bramerel.dropin.core.viewmodel.WebContainerViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/** The OneMap web page's view model (WebContainerScreen). */
val webModule = module {
    viewModel { WebContainerViewModel(androidApplication()) }
}

/*
 * Builds the SDK's Koin object graph in three modules. appModule supplies device helpers, a fresh
 * Calendar, the current DIConfig, and shared Gson and Coil instances. dataModule builds one
 * Retrofit client for the map data server, then the remote APIs and repositories on top of it and
 * the local database repository. viewModelModule creates each screen's ViewModel from the
 * application and from dependencies pulled by type out of the other two modules. Each get() is
 * resolved by the requested type only when an instance is first needed, so a type with no
 * definition among the loaded modules fails at that moment, not at startup.
 */
package com.bramerel.dropin.impl

import coil.ImageLoader
import com.bramerel.dropin.R
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.data.db.DBRepository
import com.bramerel.dropin.core.data.db.DBRepositoryImpl
import com.bramerel.dropin.core.data.db.DropInDb
import com.bramerel.dropin.core.data.remote.api.EventRemoteApi
import com.bramerel.dropin.core.data.remote.api.PoiRemoteApi
import com.bramerel.dropin.core.data.remote.api.VenueRemoteApi
import com.bramerel.dropin.core.data.remote.repository.EventRepository
import com.bramerel.dropin.core.data.remote.repository.EventRepositoryImpl
import com.bramerel.dropin.core.data.remote.repository.PoiRepository
import com.bramerel.dropin.core.data.remote.repository.PoiRepositoryImpl
import com.bramerel.dropin.core.data.remote.repository.VenueRepository
import com.bramerel.dropin.core.data.remote.repository.VenueRepositoryImpl
import com.bramerel.dropin.core.utils.addAuthHeader
import com.bramerel.dropin.core.viewmodel.BuildingDetailViewModel
import com.bramerel.dropin.core.viewmodel.EventDetailViewModel
import com.bramerel.dropin.core.viewmodel.EventListViewModel
import com.bramerel.dropin.core.viewmodel.LandingPageViewModel
import com.bramerel.dropin.core.viewmodel.OneMapViewModel
import com.bramerel.dropin.core.viewmodel.PoiDetailViewModel
import com.bramerel.dropin.core.viewmodel.VenueDetailViewModel
import com.bramerel.dropin.core.viewmodel.RoutePlannerViewModel
import com.bramerel.dropin.core.viewmodel.SearchByCategoryViewModel
import com.bramerel.dropin.core.viewmodel.SearchByInputViewModel
import com.bramerel.dropin.core.viewmodel.UniversalSearchViewModel
import com.bramerel.dropin.os.ManifestResolver
import com.bramerel.dropin.os.SystemMonitor
import com.google.gson.Gson
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Calendar

/**
 * The device, the config of the started view, and a Calendar of now.
 */
internal val appModule = module {
    // SystemMonitor and ManifestResolver are singles, so every holder shares one ManifestResolver
    // and its cache of permission answers.
    single { SystemMonitor(androidContext()) }
    single { ManifestResolver(androidContext()) }
    // This is a factory rather than a single, so each injection gets a new Calendar set to the
    // moment of injection; a holder that keeps it keeps that moment, not the present.
    factory { Calendar.getInstance() }
    single { Gson() }
    // This factory reads DropInUISDKImpl.config at every injection. Objects created after the
    // config is replaced get the new one, while earlier holders keep the one they were given.
    factory<DIConfig> { DropInUISDKImpl.config }
    // There is one Coil ImageLoader for the whole SDK, so every screen shares its caches.
    single { ImageLoader(androidContext()) }
}

/**
 * The map data server (R.string.map_service_base_url), its requests carrying the licence token,
 * and the search history on the device.
 */
internal val dataModule = module {
    // There is one Retrofit for the SDK. Its base URL is read from a string resource when it is
    // created, and Retrofit rejects a base URL whose path does not end in '/'. Every request
    // passes the interceptor, which hands its chain to addAuthHeader and returns that call's
    // response. JSON is converted with the Gson single from appModule.
    single {
        Retrofit.Builder()
            .baseUrl(androidContext().getString(R.string.map_service_base_url))
            .client(OkHttpClient.Builder().addInterceptor { it.addAuthHeader() }.build())
            .addConverterFactory(GsonConverterFactory.create(get()))
            .build()
    }
    // The three API interfaces are created from the same Retrofit, so they share its base URL,
    // client and converter.
    single { get<Retrofit>().create(PoiRemoteApi::class.java) }
    single { get<Retrofit>().create(EventRemoteApi::class.java) }
    single { get<Retrofit>().create(VenueRemoteApi::class.java) }
    // PoiRepositoryImpl takes two dependencies, and each is resolved by its parameter type.
    single<PoiRepository> { PoiRepositoryImpl(get(), get()) }
    single<EventRepository> { EventRepositoryImpl(get()) }
    single<VenueRepository> { VenueRepositoryImpl(get()) }
    // There is one DropInDb per Koin container, and DBRepositoryImpl receives that same instance.
    single { DropInDb(androidContext()) }
    single<DBRepository> { DBRepositoryImpl(get()) }
}

internal val viewModelModule = module {
    // viewModel ties each instance to the ViewModelStore of the screen that asks for it, so it
    // survives configuration changes and is cleared with that screen. androidApplication()
    // requires Koin to have been started with the Application as its context.
    viewModel { EventDetailViewModel(androidApplication(), get(), get(), get()) }
    viewModel { EventListViewModel(androidApplication(), get()) }
    viewModel { LandingPageViewModel(androidApplication(), get()) }
    viewModel { OneMapViewModel(androidApplication()) }
    viewModel { VenueDetailViewModel(androidApplication(), get(), get()) }
    viewModel { BuildingDetailViewModel(androidApplication(), get(), get()) }
    viewModel { PoiDetailViewModel(androidApplication(), get(), get(), get()) }
    viewModel { SearchByCategoryViewModel(androidApplication(), get(), get(), get()) }
    viewModel { SearchByInputViewModel(androidApplication(), get(), get(), get(), get(), get()) }
    viewModel { UniversalSearchViewModel(androidApplication(), get(), get(), get(), get()) }
    viewModel { RoutePlannerViewModel(androidApplication(), get(), get(), get()) }
}

/**
 * These three modules are loaded together, and the ViewModels resolve their get() calls against
 * appModule and dataModule.
 */
internal val dropInModules = listOf(appModule, dataModule, viewModelModule)

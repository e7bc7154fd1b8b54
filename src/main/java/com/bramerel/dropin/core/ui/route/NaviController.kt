/*
 * Keeps navigation as a snapshot state list of route objects and maps its top to a screen.
 * navigateTo pushes and the navigateUp variants pop. Because the list is Compose state,
 * CurrentScreen recomposes to the new top after each change. Routes are matched by class name, so
 * every route of one class counts as the same screen for navigateUp and contains.
 */
package com.bramerel.dropin.core.ui.route

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import com.bramerel.dropin.api.interfaces.INaviController
import com.bramerel.dropin.core.ui.screen.building.BuildingDetailRoute
import com.bramerel.dropin.core.ui.screen.building.BuildingDetailScreen
import com.bramerel.dropin.core.ui.screen.event.EventDetailRoute
import com.bramerel.dropin.core.ui.screen.event.EventDetailScreen
import com.bramerel.dropin.core.ui.screen.landing.LandingPageScreen
import com.bramerel.dropin.core.ui.screen.navigation.RouteNavigationRoute
import com.bramerel.dropin.core.ui.screen.navigation.RouteNavigationScreen
import com.bramerel.dropin.core.ui.screen.poi.PoiDetailRoute
import com.bramerel.dropin.core.ui.screen.poi.PoiDetailScreen
import com.bramerel.dropin.core.ui.screen.search.SearchByCategoryRoute
import com.bramerel.dropin.core.ui.screen.search.SearchByCategoryScreen
import com.bramerel.dropin.core.ui.screen.search.SearchByKeywordRoute
import com.bramerel.dropin.core.ui.screen.search.SearchByKeywordScreen
import com.bramerel.dropin.core.ui.screen.search.UniversalSearchRoute
import com.bramerel.dropin.core.ui.screen.search.UniversalSearchScreen
import com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute
import com.bramerel.dropin.core.ui.screen.venue.VenueDetailScreen

/**
 * A plain back stack of routes; the last one is shown.
 */
internal class NaviController : INaviController {
    /**
     * Takes route objects of any type; one that CurrentScreen has no branch for shows nothing.
     */
    val backStack = mutableStateListOf<Any>()

    override val currentScreenName: String?
        get() = backStack.lastOrNull()?.javaClass?.name

    override fun navigateTo(route: Any) {
        backStack.add(route)
    }

    override fun navigateUp() {
        // On an empty stack this does nothing, and the landing page stays.
        backStack.removeLastOrNull()
    }

    override fun navigateUp(route: String, inclusive: Boolean) {
        // Finds the newest route whose class name equals route and trims everything above it,
        // keeping that route unless inclusive. With [A, B, C, D] and route naming B, keep is 2
        // ([A, B]), or 1 ([A]) when inclusive. A name not on the stack leaves it unchanged.
        val index = backStack.indexOfLast { it.javaClass.name == route }
        if (index < 0) return
        val keep = if (inclusive) index else index + 1
        while (backStack.size > keep) backStack.removeAt(backStack.lastIndex)
    }

    override fun contains(routeName: String) = backStack.any { it.javaClass.name == routeName }
}

/** The screen of the route shown; the landing page before the first route. */
@Composable
internal fun CurrentScreen(naviController: NaviController) {
    // An empty stack shows the landing page, so the landing page is never itself an entry on the
    // stack.
    when (val route = naviController.backStack.lastOrNull()) {
        null -> LandingPageScreen()
        is VenueDetailRoute -> VenueDetailScreen(route)
        is BuildingDetailRoute -> BuildingDetailScreen(route)
        is PoiDetailRoute -> PoiDetailScreen(route)
        is SearchByCategoryRoute -> SearchByCategoryScreen(route)
        is SearchByKeywordRoute -> SearchByKeywordScreen(route)
        is RouteNavigationRoute -> RouteNavigationScreen(route)
        is EventDetailRoute -> EventDetailScreen(route)
        is UniversalSearchRoute -> UniversalSearchScreen(route)
    }
}

/*
 * Declares how the screens navigate. A route goes in as an object, but it is looked up by its
 * class name, so contains and navigateUp(route, inclusive) take that name as a string, not an
 * instance.
 */
package com.bramerel.dropin.api.interfaces

/**
 * Moves the drop-in UI between its screens. A route is an instance of a route class, for example
 * VenueDetailRoute("v1"); a route name is the fully qualified name of the route class, without
 * arguments.
 */
interface INaviController {
    /** The route name of the screen shown; null before the first navigateTo. */
    val currentScreenName: String?

    fun navigateTo(route: Any)

    /** Back to the previous screen; from the first route, back to the landing page (the start destination). */
    fun navigateUp()

    /** Back to the nearest screen of route, and past it too when inclusive; nothing when route is not in the back stack. */
    fun navigateUp(route: String, inclusive: Boolean)

    fun contains(routeName: String): Boolean
}

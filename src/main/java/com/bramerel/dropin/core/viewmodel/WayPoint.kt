package com.bramerel.dropin.core.viewmodel

/**
 * A waypoint of a route step.
 */
class WayPoint

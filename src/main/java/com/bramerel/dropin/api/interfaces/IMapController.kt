package com.bramerel.dropin.api.interfaces

/**
 * The map that the drop-in screens drive.
 */
interface IMapController

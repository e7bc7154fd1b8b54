package com.bramerel.map.auth.user

/**
 *
 * The data structure of the server request result
 */
data class MapServerResult<T>(
    var message: String = "",
    var code: Int = 0,
    var result: T? = null
)

package com.bramerel.dropin.core.data.remote.model

/**
 * Map服务的网络请求最外一层
 * @property code Int
 * @property message String
 * @property result T
 */
data class MapServerResult<T>(
    val code: Int,
    val message: String,
    val result: T
)

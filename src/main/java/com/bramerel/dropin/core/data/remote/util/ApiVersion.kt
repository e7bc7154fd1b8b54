/*
 * Tags results by the endpoint they came from; equalV4 is true only for V4.
 */
package com.bramerel.dropin.core.data.remote.util

/**
 * The map server endpoint a result came from: V3 lists, V4 details.
 */
enum class ApiVersion { V3, V4 }

fun ApiVersion.equalV4(): Boolean = this == ApiVersion.V4

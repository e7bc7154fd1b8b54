/*
 * Stamps every request with a fixed SDK version header.
 */
package com.bramerel.map.auth

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tells the servers which SDK version sends the request.
 */
class InjectVersionInterceptor : Interceptor {

    /**
     * header() replaces an existing sdk-version value instead of adding a duplicate.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header(HEADER, SDK_VERSION).build())

    companion object {
        // HEADER is the header name and SDK_VERSION the value sent with it.
        const val HEADER = "sdk-version"
        const val SDK_VERSION = "1.0.0"
    }
}

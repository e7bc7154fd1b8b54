/*
 * Repeats a request with a fixed pause between tries until it gets a response other than 401 or
 * runs out of tries.
 */
package com.bramerel.map.auth

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends a request again, up to [retries] more times with [delayMs] between tries, when it fails in
 * transport or is answered 401 (not authorised: the token may have expired and is renewed on the
 * next try). A cancelled call is not retried.
 */
class NotAuthOkHttpRetryInterceptor(private val retries: Int, private val delayMs: Long) : Interceptor {

    /**
     * tries counts the repeats made so far. With retries = 2 the request is sent at most three
     * times, and the third 401 response is returned as it is.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        var tries = 0
        while (true) {
            val response = try {
                chain.proceed(chain.request())
            } catch (e: IOException) {
                // Once the repeats are used up, or the call has been cancelled, the transport
                // error reaches the caller unchanged.
                if (tries >= retries || chain.call().isCanceled()) throw e
                null
            }
            if (response != null && (response.code != 401 || tries >= retries)) return response
            // A 401 response that will be retried is closed first, so its connection is released
            // before the next try.
            response?.close()
            tries++
            Thread.sleep(delayMs)
        }
    }
}

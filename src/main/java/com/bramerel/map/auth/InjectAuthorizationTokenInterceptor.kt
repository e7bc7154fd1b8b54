/*
 * Puts the licence token on each outgoing request in the Authorization header, reading it from
 * CognitoContext on every request.
 */
package com.bramerel.map.auth

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds `Authorization: <idToken>` from [CognitoContext] to each request. Without a token the request
 * goes on without the header; when [cancelWithoutToken] is set the call is cancelled first, as
 * dropin's addAuthHeader does.
 */
class InjectAuthorizationTokenInterceptor @JvmOverloads constructor(
    private val cancelWithoutToken: Boolean = true
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Each request reads the token again, so a token renewed by CognitoContext is picked up at
        // once.
        val idToken = CognitoContext.getIdToken()
        if (idToken.isEmpty() && cancelWithoutToken) {
            chain.call().cancel()
        }
        // header() replaces any Authorization value already on the request rather than adding a
        // second one.
        val request = chain.request()
        return chain.proceed(
            if (idToken.isNotEmpty()) request.newBuilder().header("Authorization", idToken).build() else request
        )
    }
}

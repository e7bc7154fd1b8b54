/*
 * Puts the Cognito ID token into the Authorization header of each request that passes through an
 * OkHttp interceptor chain.
 */
package com.bramerel.dropin.core.utils

import com.bramerel.map.auth.CognitoContext

import okhttp3.Interceptor
import okhttp3.Response

fun Interceptor.Chain.addAuthHeader(): Response {
    val idToken = CognitoContext.getIdToken()
    // With an empty token the call is cancelled, and the request then goes on unchanged without
    // the header.
    if (idToken.isEmpty()) {
        this.call().cancel()
    }
    val request = this.request()
    return this.proceed(
        if (idToken.isNotEmpty()) request.newBuilder().header("Authorization", idToken).build() else request
    )
}

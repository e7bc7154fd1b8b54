/*
 * Provides one shared HTTP client for verification requests, which carry the version header but no
 * token.
 */
package com.bramerel.map.auth

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

/**
 * HTTP clients of the auth package.
 */
object OkhttpClientFactory {

    /**
     * by lazy builds the client once, on the first call and synchronized, so every caller shares
     * one client and its connection pool.
     */
    private val notAuthClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addNetworkInterceptor(InjectVersionInterceptor())
            .build()
    }

    /**
     * A client that sends no token: verification is how a token is got.
     */
    @JvmStatic
    fun getNotAuthOkhttpClient(): OkHttpClient = notAuthClient
}

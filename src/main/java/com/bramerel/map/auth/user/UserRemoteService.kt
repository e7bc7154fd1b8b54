/*
 * Describes the verification endpoint for Retrofit.
 */
package com.bramerel.map.auth.user

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The licence verification service.
 */
interface UserRemoteService {

    /**
     * The path is relative and resolves against the base URL of the Retrofit that creates this
     * service. The returned Call can be run blocking or enqueued.
     */
    @POST("v1/sdk/verification")
    fun verification(@Body request: UserVerificationRequest): Call<MapServerResult<UserVerificationResult>>
}

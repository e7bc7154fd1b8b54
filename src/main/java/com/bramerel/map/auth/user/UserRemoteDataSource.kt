/*
 * Exchanges a UserVerificationRequest for an id token from the verification server and turns it
 * into a UserVerificationInfo. The init block builds one Retrofit service from a non-auth OkHttp
 * client and a base URL read from resources, and both getVerification overloads send the same call
 * through it. One overload is callback-based; the other blocks the caller while the call runs on a
 * three-thread pool. Both pass a successful body with code 0 to generateUserVerificationInfo,
 * which reads "exp" from the token payload and measures the remaining lifetime against the
 * server's Date header, or the device clock if that header is absent.
 */
package com.bramerel.map.auth.user

import android.content.Context
import android.os.SystemClock
import android.util.Log

import com.bramerel.map.auth.OkhttpClientFactory
import com.bramerel.map.auth.R
import com.bramerel.map.auth.UserVerificationInfo

import java.net.SocketTimeoutException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask

import okio.ByteString.Companion.decodeBase64

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Callback
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Remote data of user
 *
 * @constructor Create User remote data source
 */
class UserRemoteDataSource(context: Context) {

    /**
     * Used only by the blocking overload; each call occupies one thread until its HTTP exchange
     * ends while the calling thread waits.
     */
    private val networkIO: Executor = Executors.newFixedThreadPool(3)

    private val userRemoteService: UserRemoteService

    init {
        val retrofit = Retrofit.Builder()
            .client(OkhttpClientFactory.getNotAuthOkhttpClient())
            .baseUrl(context.getString(R.string.verification_server))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        userRemoteService = retrofit.create(UserRemoteService::class.java)
    }

    /**
     * Get verification
     *
     * @param request
     * @param onSuccess
     * @param onFailed receives the request failure wrapped in an exception
     */
    fun getVerification(
        request: UserVerificationRequest,
        onSuccess: (userVerificationInfo: UserVerificationInfo) -> Unit,
        onFailed: (e: Exception) -> Unit
    ) {
        val call: Call<MapServerResult<UserVerificationResult>> =
            userRemoteService.verification(request)

        // On Android, Retrofit delivers these callbacks on the main thread by default, so
        // onSuccess and onFailed run there.
        call.enqueue(object : Callback<MapServerResult<UserVerificationResult>> {
            override fun onResponse(
                call: Call<MapServerResult<UserVerificationResult>>,
                response: Response<MapServerResult<UserVerificationResult>>
            ) {
                if (response.isSuccessful) {
                    val mapServerResult: MapServerResult<UserVerificationResult>? = response.body()
                    // A null body makes the safe call yield null, which is not 0, so it takes the
                    // refusal branch with "null null" as code and message.
                    if (mapServerResult?.code == 0) {
                        // getDate returns null when the Date header is missing or unparsable,
                        // which makes the expiry calculation fall back to the device clock.
                        val userVerificationInfo = generateUserVerificationInfo(
                            mapServerResult, response.headers().getDate("Date")?.time
                        )
                        if(userVerificationInfo != null){
                            onSuccess.invoke(userVerificationInfo)
                        } else {
                            onFailed.invoke(Exception("verification without an id token"))
                        }
                    } else {
                        Log.e(TAG, "run: mapServerResult code != 0")
                        onFailed.invoke(Exception("verification refused: ${mapServerResult?.code} ${mapServerResult?.message}"))
                    }
                } else {
                    Log.e(TAG, "run: bramerel validate appid fail , ${response.errorBody()}")
                    onFailed.invoke(Exception("verification failed: HTTP ${response.code()}"))
                }
            }

            // The timeout check only changes the log text; the caller gets the throwable wrapped
            // in an Exception either way.
            override fun onFailure(call: Call<MapServerResult<UserVerificationResult>>, t: Throwable) {
                if (t is SocketTimeoutException) {
                    Log.e(TAG, " Connection timeout.")
                } else {
                    Log.e(TAG, " Canceled by user.")
                }
                onFailed.invoke(Exception(t))
                Log.e(TAG, "run: bramerel validate appid  fail")
            }
        })
    }

    /**
     * Blocks the calling thread until the request finishes and returns null for every kind of
     * failure, so callers cannot tell the causes apart.
     */
    fun getVerification(request: UserVerificationRequest): UserVerificationInfo? {
        // Exceptions are caught inside the task, so it normally completes with null rather than
        // surfacing an ExecutionException from get.
        val futureTask = FutureTask<UserVerificationInfo?> {
            try {
                val response = userRemoteService.verification(request).execute()
                if (response.isSuccessful) {
                    val mapServerResult = response.body()
                    if (mapServerResult?.code == 0) {
                        return@FutureTask generateUserVerificationInfo(
                            mapServerResult,
                            response.headers().getDate("Date")?.time
                        )
                    }
                } else {
                    Log.e(TAG, "call: ${response.errorBody()}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "call: ", e)
            }
            Log.e(TAG, "run: bramerel validate appid  fail")
            // Reached for a non-zero code, a null body, an HTTP error or a caught exception.
            null
        }
        networkIO.execute(futureTask)
        var userVerificationInfo: UserVerificationInfo? = null
        try {
            userVerificationInfo = futureTask.get()
        } catch (e: ExecutionException) {
            Log.e(TAG, "getVerification: ", e)
        } catch (e: InterruptedException) {
            Log.e(TAG, "getVerification: ", e)
            // Restores the interrupt flag that get cleared, so code further up the stack can still
            // see it.
            Thread.currentThread().interrupt()
        }
        return userVerificationInfo
    }

    private fun generateUserVerificationInfo(
        mapServerResult: MapServerResult<UserVerificationResult>,
        netWorkTimeInMiles: Long?
    ): UserVerificationInfo? {
        val mapServerResultData = mapServerResult.result
        val idToken = mapServerResultData?.idToken
        if(idToken != null){
            val payload = getPayloadFromIdtoken(idToken)
            if(payload == null){
                Log.e(TAG, "run: payload is null")
                return null
            }
            // "exp" is in seconds; append "000" to get milliseconds
            val expireTime = "${payload.getLong("exp")}000".toLong()
            Log.i(
                TAG,
                "run: bramerel validate appid success . expireTime : $expireTime , currentTime : $netWorkTimeInMiles"
            )

            // The second argument is the remaining validity in ms, e.g. expireTime 1,000,000 minus
            // server time 400,000 gives 600,000; the third is a monotonic timestamp of when that
            // was measured.
            return UserVerificationInfo(
                idToken,
                expireTime - (netWorkTimeInMiles ?: System.currentTimeMillis() ),
                SystemClock.elapsedRealtime()
            )
        }else{
            return null
        }
    }


    private fun getPayloadFromIdtoken(idToken: String ): JSONObject? {
        // An id token has the form header.payload.signature, so index 1 is the payload; okio's
        // decodeBase64 returns null for input it cannot decode.
        val payload = idToken.split(".")[1]
        val base64Content = payload.decodeBase64() ?: return null
        return try {
            JSONObject(base64Content.utf8())
        } catch (e: JSONException) {
            Log.e(TAG, "decodePayload: convert payload to json error", e)
            null
        }
    }

    companion object {
        private const val TAG = "UserRemoteDataSource"
    }
}

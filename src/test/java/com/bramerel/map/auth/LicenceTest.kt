/*
 * Checks licence verification and token injection against ReplacementServer, which is started
 * before each test. The first test shows verification being refused both through the callback and
 * through the blocking call, and CognitoContext then giving an empty id token. The second test
 * stores a token valid for one minute and records the Authorization header that
 * InjectAuthorizationTokenInterceptor adds. It then moves Robolectric's clock past that minute and
 * checks that the header is gone and that the map's HTTP client throws on a call without a token.
 */
package com.bramerel.map.auth

import android.os.SystemClock
import com.bramerel.map.auth.user.UserRemoteDataSource
import com.bramerel.map.auth.user.UserVerificationRequest
import com.bramerel.map.mapxusmap.HttpClientFactory
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import server.ReplacementServer
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LicenceTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = ReplacementServer.start()

    /**
     * A POST of an empty JSON object to the logging path, used only to see which headers go out.
     */
    private fun logRequest() = Request.Builder().url(ReplacementServer.BASE_URL + "v1/logging").post("{}".toByteArray().toRequestBody()).build()

    @Test
    fun theReplacementRefusesVerification() {
        val source = UserRemoteDataSource(context)
        val request = UserVerificationRequest("app", context.packageName, "secret", "")
        // The latch lets the test wait up to ten seconds for the asynchronous failure callback.
        val failed = CountDownLatch(1)
        var succeeded = false
        source.getVerification(request, { succeeded = true }, { failed.countDown() })
        assertTrue(failed.await(10, TimeUnit.SECONDS))
        assertFalse(succeeded)
        assertNull(source.getVerification(request))
        // with the manifest's app id and secret: no token, however often it is asked for
        CognitoContext.setVerificationInfo(UserVerificationInfo("old", 0, SystemClock.elapsedRealtime()))
        CognitoContext.init(context)
        assertEquals("", CognitoContext.getIdToken())
    }

    @Test
    fun anExpiredTokenIsNotSent() {
        // The token is valid for 60 000 ms, counted from the current elapsed realtime.
        CognitoContext.setVerificationInfo(UserVerificationInfo("token-1", 60_000, SystemClock.elapsedRealtime()))
        var sent: String? = null
        // The second network interceptor runs after the token interceptor, so it records the
        // header as sent, or null when none was added.
        val client = OkHttpClient.Builder().addNetworkInterceptor(InjectAuthorizationTokenInterceptor(false))
            .addNetworkInterceptor { chain -> sent = chain.request().header("Authorization"); chain.proceed(chain.request()) }.build()
        fun call() = client.newCall(logRequest()).execute().use { it.code }
        assertEquals(200, call())
        assertEquals("token-1", sent)
        // Moving the clock 61 seconds passes the 60-second validity, so the same call now goes out
        // without the header and still gets 200.
        ShadowSystemClock.advanceBy(61, TimeUnit.SECONDS)
        assertEquals(200, call())
        assertNull(sent)
        // the map's client cancels a call that has no token
        assertThrows(IOException::class.java) { HttpClientFactory.createHttpClient(false).newCall(logRequest()).execute() }
    }
}

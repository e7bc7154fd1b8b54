/*
 * Holds the SDK licence token for the whole process. init builds a verification request from the
 * manifest meta-data, the package name and the SHA-1 of the signing certificate. It keeps that
 * request with a UserRemoteDataSource and starts a verification whose success lands in
 * setVerificationInfo. getIdToken hands out the stored token while it is unexpired and otherwise
 * verifies again with the kept request. init must run first, because before it getIdToken always
 * returns an empty string.
 */
package com.bramerel.map.auth

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import com.bramerel.map.auth.user.UserRemoteDataSource
import com.bramerel.map.auth.user.UserVerificationRequest

import java.security.MessageDigest

/**
 * The SDK's licence: the id token of the last successful verification. The app's manifest declares
 * its app id and secret as meta-data ([META_APP_ID], [META_SECRET]); [init] asks the verification
 * server with them, and [getIdToken] asks again once the token has expired.
 */
object CognitoContext {

    const val META_APP_ID = "com.bramerel.APP_ID"
    const val META_SECRET = "com.bramerel.SECRET"
    private const val TAG = "CognitoContext"

    /**
     * All three fields are volatile, so a value written on one thread is seen by the next read on
     * any other thread.
     */
    @Volatile
    private var dataSource: UserRemoteDataSource? = null

    @Volatile
    private var request: UserVerificationRequest? = null

    @Volatile
    private var verification: UserVerificationInfo? = null

    /**
     * Reads the app id and secret from the manifest and asks for a verification.
     */
    @JvmStatic
    fun init(context: Context) {
        // The application context is used throughout, so what this object keeps refers to the
        // application and not to the caller's context.
        val app = context.applicationContext
        // If the package lookup fails, metaData is null. A missing lookup or a missing key then
        // turns the app id or secret into an empty string instead of failing.
        val metaData = try {
            app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        val verificationRequest = UserVerificationRequest(
            metaData?.getString(META_APP_ID).orEmpty(),
            app.packageName,
            metaData?.getString(META_SECRET).orEmpty(),
            signatureSha1(app)
        )
        val source = UserRemoteDataSource(app)
        // request is written before dataSource, and getIdToken reads dataSource first. So a thread
        // that sees the data source also sees the request.
        request = verificationRequest
        dataSource = source
        // A failure is only logged. verification then stays as it was, and the next getIdToken
        // tries again.
        source.getVerification(verificationRequest, ::setVerificationInfo) { Log.e(TAG, "verification failed", it) }
    }

    /**
     * Keeps the result of a successful verification.
     */
    @JvmStatic
    fun setVerificationInfo(info: UserVerificationInfo) {
        // This replaces any earlier verification, whether or not the earlier one had expired.
        verification = info
    }

    /**
     * The current id token; a token that has expired is renewed first (blocking). Empty when there
     * is no valid token.
     */
    @JvmStatic
    fun getIdToken(): String {
        // This is the fast path: a stored token that has not expired is returned with no network
        // request.
        verification?.takeUnless { it.isExpired() }?.let { return it.idToken }
        val source = dataSource ?: return ""
        val verificationRequest = request ?: return ""
        // A null result from the data source gives an empty token. A renewed result is stored even
        // when it is already expired, but in that case the empty string is returned.
        val renewed = source.getVerification(verificationRequest) ?: return ""
        setVerificationInfo(renewed)
        return if (renewed.isExpired()) "" else renewed.idToken
    }

    @Suppress("DEPRECATION")
    private fun signatureSha1(context: Context): String = try {
        val signatures = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        signatures?.firstOrNull()?.let { signature ->
            MessageDigest.getInstance("SHA-1").digest(signature.toByteArray()).joinToString(":") { "%02X".format(it) }
        }.orEmpty()
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}

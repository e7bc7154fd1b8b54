/*
 * Holds a verification result and decides its expiry from elapsed realtime.
 */
package com.bramerel.map.auth

import android.os.SystemClock

/**
 * A verification's id token, valid for [validForMs] from [elapsedRealtimeAtIssue]
 * (SystemClock.elapsedRealtime() when it was received).
 */
data class UserVerificationInfo(
    val idToken: String,
    val validForMs: Long,
    val elapsedRealtimeAtIssue: Long
) {
    /**
     * Time is measured with elapsedRealtime, which keeps counting during deep sleep and ignores
     * wall-clock changes. For example, a token issued at 1_000 and valid for 3_600_000 counts as
     * expired from 3_601_000, because the comparison is >=.
     */
    fun isExpired(): Boolean = SystemClock.elapsedRealtime() - elapsedRealtimeAtIssue >= validForMs
}

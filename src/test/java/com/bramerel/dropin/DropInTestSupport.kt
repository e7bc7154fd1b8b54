/*
 * Shared Robolectric helpers. startDropIn resets Koin before the SDK initialises, so each test
 * gets fresh singletons and a fixed date. call and idleMain let a test drive coroutine and
 * main-looper work synchronously.
 */
package com.bramerel.dropin

import android.os.Looper
import com.bramerel.dropin.api.DISdk
import com.bramerel.positioning.await
import com.bramerel.positioning.storeVerification
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ReplacementServer
import java.util.Calendar

/**
 * The drop-in UI started as the app starts it (DISdk.init), with the replacement server; behind the
 * licence check: a verification result is stored as a successful verification does. "Today" is
 * [today] ("yyyy-MM-dd") for the view models.
 */
fun startDropIn(today: String = "2025-10-01") {
    ReplacementServer.start()
    stopKoin() // a container that another test left running would keep its singletons
    DISdk.init(RuntimeEnvironment.getApplication())
    storeVerification()
    // E.g. "2025-10-01" gives y 2025, m 10 and d 1; fewer than three parts or non-numeric text
    // throws.
    val (y, m, d) = today.split("-").map { it.toInt() }
    // Calendar months are zero-based, hence m - 1. As a factory it hands out a new Calendar on
    // that date each time, keeping the current time of day.
    loadKoinModules(module { factory { Calendar.getInstance().apply { set(y, m - 1, d) } } })
}

/**
 * Resolves T from the global Koin container that startDropIn set up.
 */
inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

/** Runs a suspending call off the main thread while the main looper runs what it posts. */
fun <T> call(block: suspend () -> T): T {
    // runCatching keeps an exception inside the result, so the deferred completes normally and the
    // failure is rethrown on the test thread by getOrThrow.
    val result = CoroutineScope(Dispatchers.IO).async { runCatching { block() } }
    await("call") { result.isCompleted }
    // The result is already complete by this point, so runBlocking returns at once.
    return runBlocking { result.await() }.getOrThrow()
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

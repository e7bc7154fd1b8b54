/*
 * Setting a key replaces the stored job without cancelling it, so a caller cancels the previous
 * job through get first; clean cancels every job.
 */
package com.bramerel.dropin.core.utils

import kotlinx.coroutines.Job

/**
 * Keeps running jobs by key, so a new request can cancel the one it replaces.
 */
class CoroutineJobManager {
    private val jobs = mutableMapOf<String, Job>()

    operator fun get(key: String): Job? = jobs[key]

    operator fun set(key: String, job: Job) {
        jobs[key] = job
    }

    /**
     * Cancels every job and forgets them.
     */
    fun clean() {
        jobs.values.forEach { it.cancel() }
        jobs.clear()
    }
}

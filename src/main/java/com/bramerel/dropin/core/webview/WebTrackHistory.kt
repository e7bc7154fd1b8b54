/*
 * Keeps one shared map from identifier to loaded URL, with every access synchronized. It is
 * checked before loading and cleared when the identifier's WebView is replaced.
 */
package com.bramerel.dropin.core.webview

/**
 * The page that the WebView of each identifier has loaded, so that it is not loaded again.
 */
class WebTrackHistory private constructor() {

    private val history = mutableMapOf<String, String>()

    /**
     * False when the identifier has no entry or holds another URL.
     */
    @Synchronized
    fun includeHistory(identifier: String, url: String): Boolean = history[identifier] == url

    /** url becomes the page of identifier, in place of the one before. */
    @Synchronized
    fun addHistory(identifier: String, url: String) {
        history[identifier] = url
    }

    @Synchronized
    fun removeHistory(identifier: String) {
        history.remove(identifier)
    }

    companion object {
        private val instance = WebTrackHistory()

        fun getInstance(): WebTrackHistory = instance
    }
}

/*
 * Callbacks of the keyword search page: a result was chosen, or the page closed.
 */
package com.bramerel.dropin.core.event

import com.bramerel.dropin.core.beans.SearchResult

/**
 * What the user does on the search by keyword page. onClose gets the id searched in.
 */
interface SearchByKeywordEventListener {
    fun onResultClick(searchResult: SearchResult)
    fun onClose(param: String?)
}

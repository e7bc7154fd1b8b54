/*
 * Collects search parameters through chained setters that each return the same option, while the
 * properties stay read-only outside the class. The defaults ask for page 1 of 10 places with no
 * bound or keyword.
 */
package com.bramerel.map.mapxusmap.api.services.model

import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds

/**
 * What a search in bounds asks for: the bound, a keyword (none: every place), the page size and
 * the page (from 1).
 */
class PoiBoundSearchOption {
    var bound: LatLngBounds? = null
        private set
    var keyword: String? = null
        private set
    var pageCapacity = 10
        private set
    var pageNum = 1
        private set

    fun bound(bound: LatLngBounds) = apply { this.bound = bound }

    fun keyword(keyword: String?) = apply { this.keyword = keyword }

    fun pageCapacity(pageCapacity: Int) = apply { this.pageCapacity = pageCapacity }

    fun pageNum(pageNum: Int) = apply { this.pageNum = pageNum }
}

/*
 * Runs a keyword place search in a bounding box through MapServiceApi and turns the server reply
 * into a PoiResult for the registered listener. A caller gets a PoiSearch from newInstance, sets a
 * listener and then calls searchInBound. The listener field is read only when the reply arrives on
 * the main thread, so a listener set after the call but before the answer still gets the result.
 * searchInBound calls only onGetPoiResult.
 */
package com.bramerel.map.mapxusmap.api.services

import com.bramerel.map.mapxusmap.CeilingDivider
import com.bramerel.map.mapxusmap.api.services.model.PoiBoundSearchOption
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiDetailResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiOrientationResult
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiResult
import com.bramerel.map.mapxusmap.services.MapServiceApi
import com.bramerel.map.mapxusmap.services.enqueueOnMain

/**
 * Searches the places of the map data server; results reach the listener on the main thread.
 */
class PoiSearch private constructor() {

    /**
     * With no listener set, the result is still built when the reply arrives and is then dropped.
     */
    private var listener: PoiSearchResultListener? = null

    fun setPoiSearchResultListener(listener: PoiSearchResultListener?) {
        this.listener = listener
    }

    /**
     * One page of the places in the option's bound whose name (in any language) or category holds
     * the keyword. Status 0 on success (an empty page when nothing matches), otherwise the error.
     */
    fun searchInBound(option: PoiBoundSearchOption) {
        // Without a bound, bbox stays null and Retrofit leaves the parameter out of the query;
        // with one, MapServiceApi.bbox puts longitude before latitude.
        val bbox = option.bound?.let {
            MapServiceApi.bbox(it.southwest.latitude, it.southwest.longitude, it.northeast.latitude, it.northeast.longitude)
        }
        MapServiceApi.instance.getPois(bbox, option.keyword, option.pageCapacity, option.pageNum)
            .enqueueOnMain { body, code, message ->
                val result = PoiResult()
                val data = body?.result
                // Success needs both server code 0 and a result object; an HTTP success whose body
                // carries a non-zero code goes to the error branch with that code and message.
                if (body?.code == 0 && data != null) {
                    result.setPoiInfo(data.pois.orEmpty())
                    result.totalNum = data.total
                    // The page number and capacity come from the request, not from the server
                    // reply.
                    result.currentPageNum = option.pageNum
                    result.currentPageCapacity = option.pageCapacity
                    result.totalPageNum = CeilingDivider.instance.ceilDivide(data.total, option.pageCapacity)
                } else {
                    // The server's own code and message from the body take precedence; without a
                    // body, the code and message from enqueueOnMain are used (ErrorBody, HTTP
                    // status, or NO_ANSWER).
                    result.status = body?.code ?: code
                    result.error = body?.message ?: message
                }
                listener?.onGetPoiResult(result)
            }
    }

    interface PoiSearchResultListener {
        fun onGetPoiResult(poiResult: PoiResult?)

        fun onGetPoiByOrientationResult(orientationResult: PoiOrientationResult?)

        fun onGetPoiDetailResult(detailResult: PoiDetailResult?)

        fun onPoiCategoriesResult(categoryResult: PoiCategoryResult?)
    }

    companion object {
        @JvmStatic
        fun newInstance() = PoiSearch()
    }
}

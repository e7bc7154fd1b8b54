/*
 * Builds share URLs on a fixed host, with the configured project name as an optional first path
 * segment. Every link ends with from=share.
 */
package com.bramerel.dropin.core.utils

import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.impl.DropInUISDKImpl

class ShareLinkFactory {

    /**
     * Generate shared links
     */
    internal fun buildShareLink(info: ShareLocationInfo): String {
        val projectConfig = DropInUISDKImpl.config.projectConfig
        val sb = StringBuilder("https://anywhere.bramerel.com")
        projectConfig?.let {
            if (!it.name.isNullOrEmpty()) {
                sb.append("/${it.name}")
            }
        }
        sb.append("/location?")
            .append("lng=${info.lon}").append("&")
            .append("lat=${info.lat}").append("&")
            .append("buildingId=${info.buildingId}").append("&")
            .append("floorId=${info.floorId}")
            .append("&from=share")
        return sb.toString()
    }

    /**
     * Generate shared links
     */
    internal fun buildShareLink(tag: String, id: String): String {
        val projectConfig = DropInUISDKImpl.config.projectConfig
        val sb = StringBuilder("https://anywhere.bramerel.com")
        if (projectConfig?.name.isNullOrEmpty().not()) {
            sb.append("/${projectConfig?.name}")
            if (tag.isNotEmpty() && tag != "venue" && id.isNotEmpty()) {
                sb.append("/${tag}")
                sb.append("/${id}")
            }
        } else {
            if (tag.isNotEmpty()) {
                sb.append("/${tag}")
            }
            if (id.isNotEmpty()) {
                sb.append("/${id}")
            }
        }
        /**
         * query param 'from' tells where the link comes from
         */
        sb.append("?from=share")
        return sb.toString()
    }
}

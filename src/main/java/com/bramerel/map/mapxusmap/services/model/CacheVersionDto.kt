/*
 * Wraps the cache version; it defaults to a VersionBean with tile 0.
 */
package com.bramerel.map.mapxusmap.services.model

data class CacheVersionDto(
    var version: VersionBean = VersionBean()  //缓存版本
)

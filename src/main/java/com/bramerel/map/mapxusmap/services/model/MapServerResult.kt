package com.bramerel.map.mapxusmap.services.model

//message: server message
//result: entity
data class MapServerResult<T>(
    var message: String?=null,  
    var code: Int = 0,
    var result: T? = null
)

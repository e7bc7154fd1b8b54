/*
 * Holds an event detail screen's state: an optional EventData, coordinates, floor text, a list of
 * Poi entries and display flags. EventData keeps text fields next to the source Event in rawData.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.model.Poi

/**
 * Every field has a default, so EventDetailUIState() is an empty state, and isOpen can be null as
 * well as true or false.
 */
data class EventDetailUIState(
    val event: EventData? = null,
    val latlng: Pair<Double, Double>? = null, // 存储经纬度
    val floorInfo: String? = null, // 楼层信息
    val pois: List<Poi> = emptyList(),
    val isOpen: Boolean? = null,   // 存储营业状态
    val isPH: Boolean = false,     // 存储公共假期标记
    val isShowDate: Boolean = false, // 存储是否显示日期
    val isShowTime: Boolean = false // 存储是否显示时间
) {
    /**
     * Text fields default to empty strings, but photos can be either null or an empty list.
     */
    data class EventData(
        val id: String = "",
        val title: String = "",
        val address: String? = null,
        val description: String = "",
        val date: String = "",
        val time: String = "",
        val zoneId: String = "",
        val photos: List<Event.Banner>? = emptyList(),
        val videoUrl: String? = null,
        val hasContact: Boolean = false,
        val rawData: Event? = null
    )
}

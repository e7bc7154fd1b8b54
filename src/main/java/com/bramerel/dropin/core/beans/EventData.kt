package com.bramerel.dropin.core.beans

import com.bramerel.dropin.core.data.remote.model.Event

/**
 * EventData
 *
 * @property id activity ID
 * @property image  activity picture
 * @property video  activity video
 * @property title  activity title
 * @property address activity location
 * @property description activity description
 * @property rawData activity raw data
 */

data class EventData(
    val id: String = "",
    val image: String? = null,
    val video: String? = null,
    val title: String = "",
    val address: String? = null,
    val description: String = "",
    val rawData: Event,
)

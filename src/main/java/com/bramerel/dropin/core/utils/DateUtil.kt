/*
 * Compares dates and times as fixed-width strings, which keeps lexical order equal to time order.
 * For example, at 09:30 with startTime "09:00:00" and endTime "18:00", take(5) gives
 * "09:00".."18:00" and "09:30" falls inside.
 */
package com.bramerel.dropin.core.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Locale.US keeps the digits ASCII so string comparison holds, and the formatter uses the
 * calendar's time zone rather than the device's.
 */
private fun Calendar.format(pattern: String): String =
    SimpleDateFormat(pattern, Locale.US).also { it.timeZone = timeZone }.format(time)

/**
 * Whether the day of [cal] lies between [startDate] and [endDate] ("yyyy-MM-dd"), both included.
 */
fun inDateInterval(startDate: String, endDate: String, cal: Calendar): Boolean =
    cal.format("yyyy-MM-dd") in startDate..endDate

/**
 * Open when the day of [cal] is in the date interval and its time of day, to the minute, lies
 * between [startTime] and [endTime] ("HH:mm" or "HH:mm:ss"), both included.
 */
fun getEventOpenStatus(startDate: String, endDate: String, startTime: String, endTime: String, cal: Calendar): Boolean =
    inDateInterval(startDate, endDate, cal) && cal.format("HH:mm") in startTime.take(5)..endTime.take(5)

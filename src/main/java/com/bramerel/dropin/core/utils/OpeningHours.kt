/*
 * Evaluates an opening-hours string rule by rule for one moment and returns null as soon as any
 * part cannot be parsed.
 */
package com.bramerel.dropin.core.utils

import java.util.Calendar

private val weekDays = listOf("Mo", "Tu", "We", "Th", "Fr", "Sa", "Su")

/**
 * Whether a place with these opening hours is open at [cal]: rules separated by ";", each of days
 * ("Mo-Fr", "Sa,Su", "PH" on a public holiday; none: every day) and times ("10:00-18:00,19:00-22:00",
 * "off"; none: the whole day), or "24/7". A later rule for the day replaces the earlier ones.
 * Null when there are no opening hours or they cannot be read.
 */
fun isOpenAt(openingHours: String?, cal: Calendar, isPH: Boolean): Boolean? {
    if (openingHours.isNullOrBlank()) return null
    if (openingHours.trim() == "24/7") return true
    // Calendar numbers Sunday as 1 and Saturday as 7; adding 5 modulo 7 maps Monday (2) to 0 and
    // Sunday (1) to 6, matching the order of weekDays.
    val today = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 // Monday 0
    val minute = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
    var open = false
    for (rule in openingHours.split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
        val first = rule.substringBefore(" ")
        // A rule that starts with a digit, "off" or "closed" has no day part and applies every
        // day.
        val hasDays = first[0].isLetter() && first != "off" && first != "closed"
        val times = (if (hasDays) rule.substringAfter(" ", "") else rule).trim()
        if (hasDays && !first.split(",").any { days ->
                when {
                    days == "PH" -> isPH
                    "-" in days -> days.split("-").map { weekDays.indexOf(it) }.let { (a, b) ->
                        if (a < 0 || b < 0) return null
                        // A reversed range wraps around the week: "Sa-Mo" gives a=5 and b=0 and
                        // matches days 5, 6 and 0.
                        if (a <= b) today in a..b else today >= a || today <= b
                    }
                    else -> weekDays.indexOf(days).also { if (it < 0) return null } == today
                }
            }) continue
        // Each matching rule overwrites open, so the last matching rule decides.
        open = when (times) {
            "" -> true
            "off", "closed" -> false
            else -> times.split(",").any { range ->
                val (from, to) = range.split("-").map { time ->
                    time.trim().split(":").map { it.toIntOrNull() ?: return null }.let { it[0] * 60 + it.getOrElse(1) { 0 } }
                }.takeIf { it.size == 2 } ?: return null
                // The end is exclusive. A range like 22:00-02:00 (from 1320 > to 120) matches from
                // 22:00 onwards or before 02:00.
                if (from <= to) minute in from until to else minute >= from || minute < to
            }
        }
    }
    return open
}

/*
 * Tests isOpenAt, which reads an opening-hours string and gives true or false for a given moment,
 * or null when there are no hours or the string cannot be read. Each case builds a Calendar for a
 * day and hour and passes a public-holiday flag.
 */
package com.bramerel.dropin.core.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class OpeningHoursTest {
    /** October 2025: the 1st is a Wednesday, the 5th a Sunday. */
    private fun at(day: Int, hour: Int, minute: Int = 0) = Calendar.getInstance().apply { set(2025, Calendar.OCTOBER, day, hour, minute) }

    /**
     * Minutes are always 0 in these cases.
     */
    private fun open(hours: String?, day: Int, hour: Int, isPH: Boolean = false) = isOpenAt(hours, at(day, hour), isPH)

    @Test
    fun daysTimesAndTheLaterRuleDecide() {
        assertEquals(null, open(null, 1, 12))
        assertEquals(true, open("24/7", 1, 3))
        assertEquals(true, open("Mo-Fr 10:00-18:00", 1, 12))
        // The closing time is exclusive: at 18:00 the place is already closed.
        assertEquals(false, open("Mo-Fr 10:00-18:00", 1, 18))
        assertEquals(false, open("Mo-Fr 10:00-18:00", 4, 12)) // no rule for Saturday
        assertEquals(true, open("Fr-Mo 10:00-18:00", 5, 12)) // a range over the week's end
        assertEquals(false, open("Fr-Mo 10:00-18:00", 1, 12))
        // A later rule overrides an earlier one for the same day, so "We off" closes Wednesday.
        assertEquals(false, open("Mo-Su 10:00-18:00; We off", 1, 12))
        assertEquals(true, open("Sa,Su", 5, 3)) // the whole day
        // 13:00 falls between the two ranges, so it counts as closed.
        assertEquals(false, open("10:00-12:00,14:00-18:00", 1, 13))
        assertEquals(true, open("10:00-12:00,14:00-18:00", 1, 15))
        assertEquals(true, open("Mo-Su 22:00-02:00", 1, 1)) // past midnight
        assertEquals(false, open("Mo-Su 22:00-02:00", 1, 12))
    }

    @Test
    fun publicHolidayRulesApplyOnPublicHolidays() {
        // "PH off" applies only when isPH is true.
        assertEquals(false, open("Mo-Su 08:00-22:00; PH off", 1, 12, isPH = true))
        assertEquals(true, open("Mo-Su 08:00-22:00; PH off", 1, 12, isPH = false))
        // On a holiday, the PH rule opens a day that the weekday rule closes.
        assertEquals(true, open("Mo-Fr off; PH 10:00-16:00", 1, 12, isPH = true))
    }

    @Test
    fun unreadableHoursGiveNoState() {
        // An unknown day, a malformed time, or a time with no range all give null.
        assertEquals(null, open("Mo-Xy 10:00-12:00", 1, 12))
        assertEquals(null, open("We 10:00-1x:00", 1, 12))
        assertEquals(null, open("We 10:00", 1, 12))
    }
}

/*
 * Checks the string and date helpers under Robolectric. applyHtmlTag turns a small HTML subset
 * into an annotated string plus its link targets, and logI writes to the Android log. splitBySize
 * cuts a list into chunks. inDateInterval and getEventOpenStatus test a calendar instant against a
 * date range and daily opening hours. The date tests build their calendars in one fixed time zone,
 * so the results do not depend on the machine's zone.
 */
package com.bramerel.dropin.core.utils

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class StringsAndDatesTest {

    /**
     * Runs setupLog before every test, so each test starts with the log helper set up the same
     * way.
     */
    @Before
    fun startLog() = setupLog("")

    @Test
    fun htmlTagsBecomeStylesAndLinks() {
        val (text, links) = "<p><strong>Hi</strong> see <a href=\"https://a.b/c\">site</a> if 1<2</p><p>plain</p>".applyHtmlTag()
        // the stray '<' two characters before the end stays literal
        assertEquals("\nHi see site if 1<2\n\nplain\n", text.text)
        assertEquals(listOf("https://a.b/c"), links)
        // Bold spans are found by font weight and the text they cover is joined, so the check
        // holds however many spans the strong tag produced.
        val bold = text.spanStyles.filter { it.item.fontWeight == FontWeight.Bold }
        assertEquals("Hi", bold.joinToString("") { text.text.substring(it.start, it.end) })
        // The link target serves as the annotation tag. Exactly one such annotation must cover the
        // word "site", and an underline span must start at the same place.
        val link = text.getStringAnnotations("https://a.b/c", 0, text.length).single()
        assertEquals("site", text.text.substring(link.start, link.end))
        assertTrue(text.spanStyles.any { it.start == link.start && it.item.textDecoration == TextDecoration.Underline })

        val (italic, none) = "<i>a</i> b<".applyHtmlTag()
        assertEquals("a b<", italic.text)
        assertEquals(emptyList<String>(), none)
        // Input with no tag comes back as empty text.
        assertEquals("", "no tag".applyHtmlTag().first.text)
        // A paragraph-only input gives null for the links, where the italic input above gave an
        // empty list.
        assertNull("<p>x</p>".applyHtmlTag().second)

        // text after a leading link, an unquoted address, a paragraph left open
        val (after, both) = "<a href=\"https://a.b\">one</a> and <a href=c>two</a>".applyHtmlTag()
        // An unquoted href is still taken as a link target, and the targets are listed in the
        // order they appear.
        assertEquals("one and two", after.text)
        assertEquals(listOf("https://a.b", "c"), both)
        // A paragraph that is never closed still gets its closing newline.
        assertEquals("\nopen\n", "<p>open".applyHtmlTag().first.text)
    }

    @Test
    fun logLinesArePrinted() {
        "shown".logI("LogTest")
        assertEquals(listOf("shown"), ShadowLog.getLogsForTag("LogTest").map { it.msg })
    }

    @Test
    fun splitBySizeKeepsTheRemainder() {
        // Seven items in chunks of three give two full chunks and a remainder chunk of one.
        assertEquals(listOf(listOf(1, 2, 3), listOf(4, 5, 6), listOf(7)), (1..7).toList().splitBySize(3))
        // A size larger than the list gives one chunk holding everything. A size of zero is
        // rejected with IllegalArgumentException.
        assertEquals(listOf(listOf(1, 2)), listOf(1, 2).splitBySize(5))
        assertThrows(IllegalArgumentException::class.java) { listOf(1).splitBySize(0) }
    }

    /**
     * Builds a calendar in the Asia/Hong_Kong zone from "y-m-d" and "h:min" strings. clear() drops
     * the seconds and milliseconds of the current time, and the month is lowered by one because
     * Calendar months start at zero.
     */
    private fun at(date: String, time: String) = Calendar.getInstance(TimeZone.getTimeZone("Asia/Hong_Kong")).apply {
        val (y, m, d) = date.split("-").map { it.toInt() }
        val (h, min) = time.split(":").map { it.toInt() }
        clear(); set(y, m - 1, d, h, min)
    }

    @Test
    fun eventDatesAndHoursIncludeTheirBounds() {
        // Both ends of the interval are inclusive: the first day at midnight and the last day at
        // 23:59 count, but the next day's midnight and the day before the start do not.
        assertTrue(inDateInterval("2024-03-01", "2024-03-31", at("2024-03-01", "00:00")))
        assertTrue(inDateInterval("2024-03-01", "2024-03-31", at("2024-03-31", "23:59")))
        assertFalse(inDateInterval("2024-03-01", "2024-03-31", at("2024-04-01", "00:00")))
        assertFalse(inDateInterval("2024-03-01", "2024-03-31", at("2024-02-29", "12:00")))

        // Opening hours are inclusive at both ends and accept times with or without seconds. A
        // time inside the hours still fails on a day outside the date range.
        assertTrue(getEventOpenStatus("2024-03-01", "2024-03-31", "10:00:00", "18:00:00", at("2024-03-15", "18:00")))
        assertTrue(getEventOpenStatus("2024-03-01", "2024-03-31", "10:00", "18:00", at("2024-03-15", "10:00")))
        assertFalse(getEventOpenStatus("2024-03-01", "2024-03-31", "10:00:00", "18:00:00", at("2024-03-15", "09:59")))
        assertFalse(getEventOpenStatus("2024-03-01", "2024-03-31", "10:00:00", "18:00:00", at("2024-04-15", "12:00")))
    }
}

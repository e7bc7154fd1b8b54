/*
 * Checks that BramerelUiSettings passes every getter and setter through to the IUiSettings it
 * wraps, in call order and with the same arguments. It also checks that a wrapped object that
 * throws, or no wrapped object at all, makes every getter return false without throwing. A
 * reflective proxy stands in for IUiSettings and writes each call into the shared calls list.
 */
package com.bramerel.map.mapxusmap

import android.widget.FrameLayout
import com.bramerel.map.mapxusmap.api.map.BramerelUiSettings
import com.bramerel.map.mapxusmap.api.map.interfaces.IUiSettings
import com.bramerel.map.mapxusmap.api.map.model.BuildingBorderStyle
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class BramerelUiSettingsTest {
    /**
     * Each entry is the method name followed by the argument list's toString, for example
     * "setFontColor[1]". A call with no arguments adds nothing after the name.
     */
    private val calls = mutableListOf<String>()

    /**
     * A Kotlin Boolean getter has the primitive boolean return type, so it matches
     * Boolean::class.java and gets true. Every setter gets null. When failing is set, the proxy
     * throws before anything is recorded.
     */
    private fun settings(failing: Boolean) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IUiSettings::class.java)) { _, m, args ->
        if (failing) throw IllegalStateException("no map")
        calls += m.name + (args?.toList() ?: "")
        if (m.returnType == Boolean::class.java) true else null
    } as IUiSettings

    @Test
    fun everyCallIsForwardedAndFailuresAreSwallowed() {
        val params = FrameLayout.LayoutParams(1, 2)
        val style = BuildingBorderStyle()
        // Reads the three getters first and then calls every setter, so getter names come first in
        // calls. The property collapseCopyright shows up as "getCollapseCopyright", while
        // is-prefixed names stay unchanged.
        fun BramerelUiSettings.all() = listOf(isSelectorEnabled, isBuildingSelectorEnabled, collapseCopyright).also {
            setSelectorEnabled(true); setSelectorCollapse(false); setBuildingSelectorEnabled(false)
            setFontColor(1); setSelectFontColor(2); setSelectBoxColor(3); setSelectorPosition(4); setSelectorPosition(params)
            setCollapseCopyright(true); setSelectorVisibleItem(5); setCopyrightBottomMargin(6); setSelectedBuildingBorderStyle(style)
        }
        assertEquals(listOf(true, true, true), BramerelUiSettings(settings(false)).all())
        assertEquals(listOf("isSelectorEnabled", "isBuildingSelectorEnabled", "getCollapseCopyright", "setSelectorEnabled[true]",
            "setSelectorCollapse[false]", "setBuildingSelectorEnabled[false]", "setFontColor[1]", "setSelectFontColor[2]",
            "setSelectBoxColor[3]", "setSelectorPosition[4]", "setSelectorPosition[$params]", "setCollapseCopyright[true]",
            "setSelectorVisibleItem[5]", "setCopyrightBottomMargin[6]", "setSelectedBuildingBorderStyle[$style]"), calls)
        // a failing or missing settings object gives false and throws nothing
        assertEquals(listOf(false, false, false), BramerelUiSettings(settings(true)).all())
        assertFalse(BramerelUiSettings(null).all().any { it })
        // Still 15 because the failing proxy throws before it records anything, and the null
        // wrapper never reaches a proxy.
        assertTrue(calls.size == 15)
    }
}

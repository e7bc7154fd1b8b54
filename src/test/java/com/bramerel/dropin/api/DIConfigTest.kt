/*
 * Robolectric tests of DIConfig: the constructor's validation messages, which POI detail entries
 * survive, and the default navigation modes with their localised names and icons.
 */
package com.bramerel.dropin.api

import android.graphics.drawable.BitmapDrawable
import androidx.core.content.ContextCompat
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DIConfigTest {

    /**
     * Requires block to throw IllegalStateException and returns its message, so each case can pin
     * which check fired.
     */
    private fun failure(block: () -> Unit) = assertThrows(IllegalStateException::class.java, block).message

    @Test
    fun parameterChecksRejectBlankEntriesAndEmptyModes() {
        // Each case breaks exactly one parameter; the tabs and spaces in later cases show that
        // blank includes whitespace-only strings, not just empty ones.
        assertEquals("navigationModes can not be empty!", failure { DIConfig(navigationModes = emptyList()) })
        // One blank entry among valid ones is enough to fail.
        assertEquals("permanentlyDisplayedCategory can not be blank!", failure { DIConfig(permanentlyDisplayedCategory = listOf("a", " ")) })
        assertEquals("recommendCategory can not be blank!", failure { DIConfig(recommendCategories = listOf("")) })
        assertEquals("recommendPoi can not be blank!", failure { DIConfig(recommendPois = listOf("\t")) })
        assertEquals("floorSelectorCategory can not be blank!", failure { DIConfig(floorSelectorCategories = listOf(" ")) })
        // The category's name is checked, e.g. an empty one is rejected.
        assertEquals("categoryListConfig can not be blank!", failure { DIConfig(categoryListConfig = listOf(DIConfig.CategoryConfig(""))) })
        // a copy runs the same checks
        assertEquals("recommendPoi can not be blank!", failure { DIConfig().copy(recommendPois = listOf("")) })
        // null and empty lists pass; include/exclude are not checked
        DIConfig(recommendPois = emptyList(), categoryListConfig = listOf(DIConfig.CategoryConfig("shopping", listOf(""), null)))
    }

    @Test
    fun poiDetailsLeaveOutDescriptionAndPhotos() {
        val all = DIConfig()
        // The default config yields 8 detail entries, so showPoiDetail is true.
        assertEquals(8, all.poiDetails.size)
        assertTrue(all.showPoiDetail)
        // Listing only Photos and Description leaves poiDetails empty, so those two kinds are
        // always filtered out and showPoiDetail turns false.
        val none = DIConfig(poiDetailInfos = listOf(DIConfig.PoiDetailInfo.Photos, DIConfig.PoiDetailInfo.Description))
        assertTrue(none.poiDetails.isEmpty())
        assertFalse(none.showPoiDetail)
    }

    @Test
    fun defaultNavigationModesResolveTheirIconsAndNames() {
        val context = RuntimeEnvironment.getApplication()
        // Initialised before the defaults are read, so their localised names can be resolved.
        BramerelMapContext.init(context)
        val modes = DIConfig().navigationModes
        assertEquals(
            listOf(DIConfig.NavigationMode.Mode.FOOT, DIConfig.NavigationMode.Mode.LIFTONLY, DIConfig.NavigationMode.Mode.ESCALATOR, DIConfig.NavigationMode.Mode.PUBLIC_TRANSPORT),
            modes.map { it.mode },
        )
        // Expects the English strings, so it relies on the test's default locale.
        assertEquals(listOf("Walk", "Lift only", "Escalator", "Public transport"), modes.map { it.name.nameWithLocale })
        assertEquals("Wheelchair", DIConfig.NavigationMode.getWheelChairInstance().name.nameWithLocale)
        (modes + DIConfig.NavigationMode.getWheelChairInstance()).forEach {
            val icon = ContextCompat.getDrawable(context, it.icon) as BitmapDrawable
            // Every icon, the wheelchair mode's included, must load as a bitmap 48 pixels wide;
            // any other drawable kind fails the cast.
            assertEquals(48, icon.bitmap.width)
        }
        assertTrue(ContextCompat.getDrawable(context, DIConfig.CopyrightConfig().imageRes) != null)
    }
}

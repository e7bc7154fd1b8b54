/*
 * Renders TitleBox, OpenAndDistanceRow and Title together in a ComposeView inside a Robolectric
 * activity, after BramerelMapContext.init. It then walks the whole unmerged semantics tree to
 * check the texts the components show, in tree order, and fires every click action to check which
 * callbacks are wired up.
 */
package com.bramerel.dropin.core.ui.component

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TitlesTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    /**
     * Depth-first, parent before children, so the list follows the order of the layout.
     */
    private fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }

    @After
    fun tearDown() = idle()

    @Test
    fun titlesShowTheirPartsInTheTheme() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        BramerelMapContext.init(activity)
        val pressed = mutableListOf<String>()
        val view = ComposeView(activity)
        view.setContent {
            PreviewColumn {
                TitleBox("Tai Kwun", "Hollywood Road", isOpen = true, distance = 20, onClosePress = { pressed += "close" })
                OpenAndDistanceRow(isOpen = false, distance = 1500)
                Title("Search", onBackPress = { pressed += "back" })
            }
        }
        activity.setContentView(view)
        idle()
        // The ComposeView's first child is its Compose root. Reading the unmerged tree lets each
        // Text node be seen on its own.
        val all = nodes((view.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode)
        // isOpen true with distance 20 shows "Open" and "20m", and the close control reads
        // "Cancel". isOpen false with 1500 shows "Closed" and "1500m", not a kilometre value.
        assertEquals(
            listOf("Tai Kwun", "Hollywood Road", "Open", "20m", "Cancel", "Closed", "1500m", "Search"),
            all.flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        )
        // Only the close and back controls carry click actions; any other clickable node would add
        // an entry to pressed.
        all.filter { SemanticsActions.OnClick in it.config }.forEach { it.config[SemanticsActions.OnClick].action!!.invoke() }
        assertEquals(listOf("close", "back"), pressed)
    }
}

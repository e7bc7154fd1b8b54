/*
 * Tests the LayerUtils helpers against real Mapbox layer objects under Robolectric. It checks that
 * copyLayerToFront copies a layer under a "-front" id and keeps its source, source layer, filter,
 * zoom, transitions and only the properties that were set. It checks that filters and source ids
 * can be read back, and that place layers are found in a loaded style. It also checks the building
 * colour match expression and which building layers take an opacity.
 */
package com.bramerel.map.mapxusmap

import android.graphics.Color
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.layers.TransitionOptions
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LayerUtilsTest {

    @Test
    fun frontCopiesKeepSetPropertiesFilterZoomAndTransitions() {
        val filter = Expression.eq(Expression.get("level"), "f1")
        // The copied properties cover all three forms: an expression icon image, a constant icon
        // size and a visibility string.
        val symbol = SymbolLayer("poi", "indoor").withSourceLayer("bramerel_place").withFilter(filter).withProperties(
            PropertyFactory.iconImage(Expression.get("icon")), PropertyFactory.iconSize(1.5f), PropertyFactory.visibility("none"))
        symbol.minZoom = 16f
        symbol.setTextColorTransition(TransitionOptions(300, 50))
        val copy = LayerUtils.copyLayerToFront(symbol) as SymbolLayer
        assertEquals("poi-front", copy.id)
        assertEquals("indoor", copy.sourceId)
        assertEquals("bramerel_place", copy.sourceLayer)
        assertTrue(copy.iconImage.isExpression && copy.iconImage.expression.toString() == "[\"get\", \"icon\"]")
        assertEquals(1.5f, copy.iconSize.value)
        assertEquals("none", copy.visibility.value)
        // A property that was never set on the original stays unset on the copy.
        assertTrue(copy.textSize.isNull)
        assertEquals(filter, copy.filter)
        assertEquals(16f, copy.minZoom)
        assertEquals(TransitionOptions(300, 50), copy.textColorTransition)

        // lineGradient only exists as an expression, so the copy has to carry it as one.
        val line = LineLayer("route", "r").withProperties(PropertyFactory.lineWidth(3f), PropertyFactory.lineGradient(Expression.rgb(1, 2, 3)))
        val lineCopy = LayerUtils.copyLayerToFront(line) as LineLayer
        assertEquals(3f, lineCopy.lineWidth.value)
        assertTrue(lineCopy.lineGradient.isExpression)
        assertEquals("level-front", LayerUtils.copyLayerToFront(FillLayer("level", "l"))!!.id)
    }

    @Test
    fun filtersAndSourcesAreReadReflectivelyAndPlaceLayersFound() {
        val layer = FillLayer("a", "src")
        // A layer with no filter gives null, not an empty expression.
        assertNull(LayerUtils.getLayerFilter(layer))
        LayerUtils.setLayerFilter(layer, Expression.has("building"))
        assertEquals(Expression.has("building"), LayerUtils.getLayerFilter(layer))
        assertEquals("src", LayerUtils.getLayerSourceId(layer))

        var map: MapboxMap? = null
        // The test relies on the callback running before getMapAsync returns, so map is already
        // assigned on the next line.
        MapView(RuntimeEnvironment.getApplication()).getMapAsync { map = it }
        // Before any style is loaded, the result is an empty array rather than an error.
        assertEquals(0, LayerUtils.getPlaceLayerIds(map).size)
        map!!.setStyle("asset://empty.json") { style ->
            style.addLayer(SymbolLayer("shops", "indoor").withSourceLayer("bramerel_place"))
            style.addLayer(SymbolLayer("labels", "indoor").withSourceLayer("bramerel_label"))
            style.addLayer(FillLayer("rooms", "indoor").withSourceLayer("bramerel_place"))
            style.addLayer(SymbolLayer("toilets", "indoor").withSourceLayer("bramerel_place"))
            style.addLayer(SymbolLayer("info", "info"))
        }
        // Only symbol layers whose source layer is "bramerel_place" count, in the order they were
        // added. "rooms" shares that source layer but is a FillLayer. "labels" uses a different
        // source layer, and "info" has no source layer.
        assertArrayEquals(arrayOf("shops", "toilets"), LayerUtils.getPlaceLayerIds(map))
        // A null map also gives an empty array.
        assertArrayEquals(arrayOf<String>(), LayerUtils.getPlaceLayerIds(null))
    }

    @Test
    fun buildingExpressionsColourOnlyTheGivenBuilding() {
        val colour = Expression.color(Color.BLUE)
        // The expected array is ["match", input, "b1", colour, transparent]. The input at index 1
        // is not checked.
        val match = LayerUtils.createBuildingColorExpression("b1", colour).toArray()
        assertEquals("match", match[0])
        assertEquals("b1", match[2])
        assertArrayEquals(colour.toArray(), match[3] as Array<*>)
        assertArrayEquals(Expression.color(Color.TRANSPARENT).toArray(), match[4] as Array<*>)

        val opacity = Expression.literal(0.5f)
        // The fill layer and the first line layer share an id but differ in type. The third id
        // differs in case and has a "-Color" suffix.
        val fill = FillLayer("bramerel-building-line", "s")
        val outline = LineLayer("bramerel-building-line", "s")
        val coloured = LineLayer("Bramerel-Building-Line-Color", "s")
        listOf(fill, outline, coloured).forEach { LayerUtils.setBuildingLineOpacity(it, opacity) }
        assertEquals(opacity, fill.fillOpacity.expression)
        // The plain-id line layer keeps an unset lineOpacity. Only the "-Color" line layer takes
        // the value, while the fill layer takes it as fillOpacity.
        assertTrue(outline.lineOpacity.isNull)
        assertEquals(opacity, coloured.lineOpacity.expression)
    }
}

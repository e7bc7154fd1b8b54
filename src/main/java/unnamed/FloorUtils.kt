/*
 * Looks up a floor by its ordinal, given as text, in a nullable floor list or in an indoor
 * building's floors.
 */
package unnamed

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo

fun List<FloorInfo>?.findFloor(ordinal: String?): FloorInfo? {
    // Null or blank text yields null; any other text must parse as an integer, or toInt throws
    // NumberFormatException.
    val ord = ordinal?.takeIf { it.isNotBlank() } ?: return null
    return this?.firstOrNull { it.ordinal == ord.toInt() }
}

fun List<FloorInfo>?.hasFloor(ordinal: String?): Boolean = findFloor(ordinal) != null

// IndoorBuilding 的扩展版，内部委托到上面的实现
fun IndoorBuilding.hasFloor(ordinal: String?): Boolean = floors.hasFloor(ordinal)
fun IndoorBuilding.findFloor(ordinal: String?): FloorInfo? = floors.findFloor(ordinal)

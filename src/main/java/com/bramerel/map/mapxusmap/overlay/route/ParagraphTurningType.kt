/*
 * Lists the kinds of ends a route paragraph can have, with up and down kept separate for each way
 * of changing floors.
 */
package com.bramerel.map.mapxusmap.overlay.route

/**
 * What happens at either end of a route paragraph; it decides the connector icon drawn there.
 */
enum class ParagraphTurningType {
    StartEndPoint,
    Waypoint,
    BuildingGate,
    ElevatorUp,
    ElevatorDown,
    EscalatorUp,
    EscalatorDown,
    RampUp,
    RampDown,
    StairsUp,
    StairsDown
}

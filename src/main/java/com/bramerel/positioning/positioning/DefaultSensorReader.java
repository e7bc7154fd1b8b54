package com.bramerel.positioning.positioning;

/**
 * Declares nothing of its own; all behaviour comes from PositioningComponent.
 */
public class DefaultSensorReader extends PositioningComponent {

}

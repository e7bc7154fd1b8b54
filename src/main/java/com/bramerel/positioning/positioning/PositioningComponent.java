package com.bramerel.positioning.positioning;

/**
 * Empty abstract base type; it declares no members of its own.
 */
public abstract class PositioningComponent {
}

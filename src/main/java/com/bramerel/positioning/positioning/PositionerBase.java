package com.bramerel.positioning.positioning;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PositionerBase extends SensorObserver {
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final List<PositionListener> listeners = new ArrayList<>();

    public void addListener(PositionListener listener) {
        listeners.add(listener);
    }

    /**
     * Listeners run in registration order on the calling thread. An exception from one listener
     * stops the remaining ones.
     */
    public void notifyListeners(PositionFix pos) {
        for (PositionListener listener : listeners) {
            listener.onPosition(pos);
        }
    }

    /**
     * A filter step as the executor runs it: what it throws (a singular matrix, say) is logged
     * rather than left in a Future that nobody reads.
     */
    protected static Runnable logged(PositioningLogger logger, String tag, Runnable step) {
        return () -> {
            try {
                step.run();
            } catch (RuntimeException e) {
                logger.log(String.format("%s filter step exception : %s.", tag, e));
                e.printStackTrace();
            }
        };
    }

    /**
     * Starts the positioner without providing initial position data.
     */
    public abstract void start();

    /**
     * Default is a no-op, so subclasses may ignore floor changes.
     */
    public void changeFloor(Floor level){}

    /**
     * Stops the positioner and releases any allocated resources.
     */
    public abstract void stop();

    /**
     * Starts from a known fix instead of waiting for the first measurement.
     */
    public abstract void startWithLocation(PositionFix lastPosition);
}

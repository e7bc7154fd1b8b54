package com.bramerel.positioning.positioning;

import android.content.Context;

import com.bramerel.positioning.positioning.model.dto.LatLon;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The positioning engine. It samples the sensors through SamplingManager, sends Wi-Fi fingerprints
 * through SiteDetector to the positioning service, feeds the located candidates to the indoor filter
 * (IndoorKalmanPositioner) and GPS fixes to the outdoor filter (KalmanPositioner), turns each step and
 * the current heading into a Motion for both filters, and publishes the indoor filter's fixes while
 * the user is indoors and the outdoor filter's otherwise.
 */
public abstract class PositioningComponent {

    /**
     * Metres walked per detected step.
     */
    public static final double STEP_LENGTH = 0.7;
    /**
     * The sensors sampled and their frequencies: Wi-Fi scan period and GPS update period in ms; the
     * others only need a value other than -1.
     */
    public static final Map<SensorType, Integer> SENSORS;

    static {
        Map<SensorType, Integer> sensors = new LinkedHashMap<>();
        sensors.put(SensorType.Wifi, 5000);
        sensors.put(SensorType.GPS, 1000);
        sensors.put(SensorType.StepCounter, 1);
        sensors.put(SensorType.Direction, 1);
        SENSORS = Collections.unmodifiableMap(sensors);
    }

    protected final Context context;
    protected final PositioningLogger logger;
    protected final SamplingManager samplingManager;
    protected final SiteDetector siteDetector;
    protected final KalmanPositioner outdoorPositioner;
    protected final IndoorKalmanPositioner indoorPositioner;
    private final List<PositionListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean indoor;
    private volatile double heading;

    private final SamplingListener samplingListener = new SamplingListener() {
        @Override
        public void start() {
            logger.log(String.format("%s sampling started", "PC"));
        }

        @Override
        public void onReading(SensorReading reading) {
            onSensorReading(reading);
        }

        @Override
        public void stop() {
            logger.log(String.format("%s sampling stopped", "PC"));
        }
    };

    protected PositioningComponent(Context context) {
        this.context = context.getApplicationContext();
        logger = PositioningLogger.getInstance(this.context);
        samplingManager = new SamplingManager(this.context, logger);
        siteDetector = new SiteDetector(this.context, this, logger);
        outdoorPositioner = new KalmanPositioner(KalmanPositioner.KalmanConfigurationBuilder.create().build(), logger);
        indoorPositioner = new IndoorKalmanPositioner(new IndoorNUKFParameters(), logger);
        siteDetector.addObserver(new PositioningObserver() {
            @Override
            public void onLocate(String venueId, String buildingId, Floor floor, Map<LatLon, Double> values, long timestamp) {
                indoor = true;
                indoorPositioner.onLocate(venueId, buildingId, floor, values, timestamp);
            }

            @Override
            public void onIOChange(long time, boolean isOutdoor) {
                indoor = !isOutdoor;
                if (isOutdoor) {
                    // the next indoor result seeds the indoor filter afresh
                    indoorPositioner.stop();
                    indoorPositioner.start();
                }
            }
        });
        outdoorPositioner.addListener(fix -> {
            if (!indoor) publish(fix);
        });
        indoorPositioner.addListener(fix -> {
            if (indoor) publish(fix);
        });
    }

    public void addListener(PositionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PositionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Observers get SiteDetector's results and errors (ErrorInfo codes 101, 106, 107, 108 or the
     * server's).
     */
    public void addObserver(PositioningObserver observer) {
        siteDetector.addObserver(observer);
    }

    /**
     * Registers the sensors the device has and starts sampling, site detection and both filters.
     */
    public void start() {
        Set<SensorType> registered = EnumSet.noneOf(SensorType.class);
        for (Map.Entry<SensorType, Integer> sensor : SENSORS.entrySet()) {
            if (samplingManager.registerSensor(sensor.getKey(), sensor.getValue())) {
                registered.add(sensor.getKey());
            }
        }
        samplingManager.addListener(samplingListener);
        siteDetector.start();
        outdoorPositioner.start();
        indoorPositioner.start();
        samplingManager.startSampling(registered);
    }

    public void stop() {
        samplingManager.stopAllSampling();
        siteDetector.stop();
        outdoorPositioner.stop();
        indoorPositioner.stop();
        indoor = false;
    }

    /**
     * The user's floor, when known from elsewhere (e.g. chosen on the map).
     */
    public void changeFloor(Floor floor) {
        siteDetector.changeFloor(floor);
        indoorPositioner.changeFloor(floor);
    }

    protected void onSensorReading(SensorReading reading) {
        switch (reading.getSensorType()) {
            case Wifi:
                siteDetector.onSensorReadingChange(reading);
                break;
            case GPS:
                outdoorPositioner.onSensorReadingChange(reading);
                break;
            case Direction:
                heading = ((VectorReading) reading).values[0];
                break;
            case StepCounter:
                Motion motion = new Motion(STEP_LENGTH, heading);
                outdoorPositioner.onStatusChange(motion, reading.getTimestamp());
                indoorPositioner.onStatusChange(motion, reading.getTimestamp());
                break;
            default:
                break;
        }
    }

    protected void publish(PositionFix fix) {
        for (PositionListener listener : listeners) {
            listener.onPosition(fix);
        }
    }
}

/*
 * Keeps at most one sensor per SensorType, checks device hardware or system services before
 * registering, and fans every reading from those sensors out to all SamplingListeners. The usual
 * order is registerSensor or addSensor, then addListener, then startSampling with the wanted
 * types, then stopAllSampling. removeAllSensors and removeAllListeners empty the two registries.
 * Sensors start asynchronously, GPS and GpsSatellite through a message on the main looper and the
 * rest on a cached thread pool. The running flag makes listener start() and stop() fire once per
 * start/stop cycle.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bramerel.positioning.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages the registration and sampling of sensors.
 */
public class SamplingManager {
    /**
     * Keyed by type, so registering a second sensor of the same type replaces the first in the
     * map.
     */
    private final ConcurrentHashMap<SensorType, BaseSensor>
            sensors = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lets readings be broadcast while listeners are added or cleared on other
     * threads, with no ConcurrentModificationException during iteration.
     */
    private final CopyOnWriteArrayList<SamplingListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Installed on every sensor passed to addSensor. It is the only path by which readings reach
     * SamplingListeners; sensor start and stop events are only logged here and are not forwarded.
     */
    private final BaseSensor.SensorListener sensorListener = new BaseSensor.SensorListener() {
        @Override
        public void onReading(SensorReading reading) {
            for (SamplingListener listener : listeners) {
                listener.onReading(reading);
            }
        }

        @Override
        public void onStart(SensorType sensorType) {
            logger.log(String.format("%s onStart: %s sensor is successfully started.", "MSS", sensorType.name()));
        }

        @Override
        public void onStop(SensorType sensorType) {
            logger.log(String.format("%s onStop: %s sensor is successfully stopped.", "MSS", sensorType.name()));
        }

    };
    /**
     * This manager's own flag. It gates the listener start() and stop() callbacks.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Created in startSampling and replaced once the previous pool has been shut down.
     */
    private ExecutorService executor;
    private Context context;
    final PositioningLogger logger;

    /**
     * Injects an instance of Context to get sensors to be sampled.
     *
     * @param context The application context.
     * @param logger  The logger for sampling events.
     */
    public SamplingManager(Context context, PositioningLogger logger) {
        this.logger = logger;
        logger.log(String.format("%s init", "MSS"));
        this.context = context;
    }

    /**
     * 移除所有已注册的传感器如：Gravity，Wifi，ACC
     */
    public void removeAllSensors() {
        logger.log(String.format("%s  removeAllRegisteredSensor.", "MSS"));
        //移除所有传感器
        if (sensors != null && !sensors.isEmpty()) {
            // Running sensors are stopped before the map is cleared. The running flag, the
            // executor and the listeners are left untouched, so listener stop() is not called
            // here.
            Iterator<BaseSensor> iterator = this.sensors.values().iterator();
            while (iterator.hasNext()) {
                BaseSensor baseSensor = iterator.next();
                if (baseSensor.isRunning()) {
                    baseSensor.stop();
                }
            }
            sensors.clear();

        }
    }

    public void stopAllSampling() {
        logger.log(String.format("%s  stopAllSampling isRunning %s.", "MSS", running.get()));
        // 停止使用 器件，Wifi，ACC，Gyroscope等
        if (!running.compareAndSet(true, false)) {
            return;
        }
        // executor is non-null from here on, because running only turns true at the end of
        // startSampling, after the pool exists. shutdown below still lets start tasks that were
        // already submitted finish.
        for (final BaseSensor sensor : sensors.values()) {
            if (sensor.isRunning()) {
                synchronized (SamplingManager.this) {
                    sensor.stop();
                }
            }
        }

        // 关闭线程池
        executor.shutdown();
        // Listeners hear stop() once per cycle, after each running sensor has been asked to stop.
        for (SamplingListener listener : listeners) {
            listener.stop();
        }
    }

    /**
     * 注册传感器
     *
     * @param sensorType 传感器类型
     * @param frequency  频率
     * @return 是否注册成功
     */
    public boolean registerSensor(SensorType sensorType, int frequency) {
        logger.log(String.format("%s registerBramerelSensor: , sensorType %s , frequency %s .", "MSS", sensorType.name(), frequency));
        // It has been registered before and not been modified.
        if (sensors.containsKey(sensorType) && sensors.get(sensorType).getFrequency() == frequency) {
            return true;
        }
        // Read fresh on each call. Each hardware case below checks that its required type is
        // present; if it is not, the case logs and returns false without registering anything.
        List<Integer> sensorTypes = getSensorTypes();
        switch (sensorType) {
            case Gravity:
                if (sensorTypes.contains(Sensor.TYPE_GRAVITY)) {
                    // getInstance with a new frequency goes through addSensor again, which
                    // overwrites the map entry for this type.
                    addSensor(GravitySensor.getInstance(context, frequency));
                } else {
                    logger.log(String.format("%s  %s %s.", "MSS",
                            context.getString(R.string.no_sensor), sensorType));
                    return false;
                }
                break;
            case Accelerometer:
                if (sensorTypes.contains(Sensor.TYPE_ACCELEROMETER)) {
                    addSensor(AccelerometerSensor.getInstance(context, frequency));
                } else {
                    logger.log(String.format("%s  %s %s.", "MSS",
                            context.getString(R.string.no_sensor), sensorType));
                    return false;
                }
                break;

            case GameRotationVector:
                if (sensorTypes.contains(Sensor.TYPE_GAME_ROTATION_VECTOR)) {
                    addSensor(GameRotationVectorSensor.getInstance(context, frequency));
                } else {
                    logger.log(String.format("%s  %s %s.", "MSS",
                            context.getString(R.string.no_sensor), sensorType));
                    return false;
                }
                break;

            case Wifi:
                WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                // Wi-Fi fails only when the system gives no WifiManager. The application context
                // is used both for the lookup and for the sensor.
                if (wifiManager == null) {
                    return false;
                }
                WifiSensor wifiSensor = WifiSensor.getInstance(context.getApplicationContext(), frequency);
                logger.log(String.format("%s wifi registerBramerelSensor: frequency =%s.", "MSS", frequency));
                // The sensor is added before any attempt to turn Wi-Fi on. A refused enable or a
                // SecurityException is only logged, so this case still returns true.
                addSensor(wifiSensor);
                if (!wifiManager.isWifiEnabled()) {
                    try {
                        // Enabling is tried only when Wi-Fi is off and scanning is not available
                        // while it is off.
                        if (!wifiManager.isScanAlwaysAvailable()) {
                            if (!wifiManager.setWifiEnabled(true)) {
                                logger.log(String.format("%s wifi not enabled.", "MSS"));
                            }
                        }
                    } catch (SecurityException e) {
                        logger.log(String.format("%s wifi SecurityException: %s.", "MSS", e.getMessage()));
                    }
                }
                break;
            case Cellular:
                // Cellular, like Gnss further down, is added with no capability check.
                addSensor(CellularSensor.getInstance(context, frequency));
                break;
            case StepCounter:
                // Either a hardware step counter or an accelerometer is enough for StepCounter.
                if (sensorTypes.contains(Sensor.TYPE_ACCELEROMETER)
                        || sensorTypes.contains(Sensor.TYPE_STEP_COUNTER)) {
                    addSensor(StepCounterSensor.getInstance(context, frequency));
                } else {
                    logger.log(String.format("%s  %s %s.", "MSS",
                            context.getString(R.string.no_sensor), sensorType));
                    return false;
                }
                break;

            case GpsSatellite:
                final LocationManager gpsSatelliteLocationManager
                        = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (gpsSatelliteLocationManager == null) {
                    String msg = context.getString(R.string.device_without_gps);
                    logger.log(String.format("%s GpsSatellite %s.", "MSS", msg));
                    return false;
                }
                List<String> gpsSatelliteLocationProvids = gpsSatelliteLocationManager.getAllProviders();
                // Both GPS-based types need a LocationManager whose provider list includes
                // GPS_PROVIDER. A null or empty list fails the same way as a list without it.
                if (gpsSatelliteLocationProvids == null || gpsSatelliteLocationProvids.size() == 0
                        || !gpsSatelliteLocationProvids.contains(LocationManager.GPS_PROVIDER)) {

                    String msg = context.getString(R.string.device_without_gps);
                    logger.log(String.format("%s GpsSatellite GPS_PROVIDER, %s.", "MSS", msg));
                    return false;
                }
                addSensor(GpsSatelliteSensor.getInstance(context, frequency));
                break;

            case GPS:
                final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager == null) {
                    String msg = context.getString(R.string.device_without_gps);
                    logger.log(String.format("%s GPS %s.", "MSS", msg));
                    return false;
                }
                List<String> locationProvids = locationManager.getAllProviders();
                if (locationProvids == null || locationProvids.size() == 0
                        || !locationProvids.contains(LocationManager.GPS_PROVIDER)) {

                    String msg = context.getString(R.string.device_without_gps);
                    logger.log(String.format("%s GPS GPS_PROVIDER %s.", "MSS", msg));
                    return false;
                }
                addSensor(GpsSensor.getInstance(context, frequency));
                // A disabled GPS provider is only logged; the sensor stays registered and true is
                // returned.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    String msg = context.getString(R.string.GPS_is_not_enable);
                    logger.log(String.format("%s  %s.", "MSS", msg));
                }
                break;

            case MagneticField:
                if (sensorTypes.contains(Sensor.TYPE_MAGNETIC_FIELD)) {
                    addSensor(MagneticFieldSensor.getInstance(context, frequency));
                } else {
                    logger.log(String.format("%s  %s %s.", "MSS",
                            context.getString(R.string.no_sensor), sensorType));
                    return false;
                }
                break;
            case Gyroscope:
                if (sensorTypes.contains(Sensor.TYPE_GYROSCOPE)) {
                    addSensor(GyroscopeSensor.getInstance(context, frequency));
                } else {
                    logger.log(String.format("%s  %s %s.", "MSS",
                            context.getString(R.string.no_sensor), sensorType));
                    return false;
                }
                break;
            case Pressure:
                if (sensorTypes.contains(Sensor.TYPE_PRESSURE)) {
                    addSensor(PressureSensor.getInstance(context, frequency));
                } else {
                    logger.log(String.format("%s  %s %s.", "MSS",
                            context.getString(R.string.no_sensor), sensorType));
                    return false;
                }
                break;
            case MotionState:
                // MotionState needs only an accelerometer.
                if (sensorTypes.contains(Sensor.TYPE_ACCELEROMETER)) {
                    addSensor(AccelerometerMotionDetector.getInstance(context, frequency));
                } else {
                    logger.log(String.format("%s  %s %s.", "MSS",
                            context.getString(R.string.no_sensor), sensorType));
                    return false;
                }
                break;
            case PostureDetector:
                // PostureDetector depends on TYPE_ORIENTATION being present in the hardware list.
                if (sensorTypes.contains(Sensor.TYPE_ORIENTATION)) {
                    addSensor(PostureDetectorSensor.getInstance(context, frequency));
                } else {
                    logger.log(String.format("%s  %s %s.", "MSS",
                            context.getString(R.string.no_sensor), sensorType));
                    return false;
                }
                break;
            case RotationVector:
                if (sensorTypes.contains(Sensor.TYPE_ROTATION_VECTOR)) {
                    addSensor(RotationVectorSensor.getInstance(context, frequency));
                } else {
                    logger.log(String.format("%s  %s %s.", "MSS",
                            context.getString(R.string.no_sensor), sensorType));
                    return false;
                }
                break;
            case RotationVectorFused:
                // Both a gyroscope and a rotation vector sensor must be present.
                if (sensorTypes.contains(Sensor.TYPE_GYROSCOPE)
                        && sensorTypes.contains(Sensor.TYPE_ROTATION_VECTOR)) {
                    addSensor(RotationVectorFusedSensor.getInstance(context, frequency));
                } else {
                    logger.log(String.format("%s  %s %s.", "MSS",
                            context.getString(R.string.no_sensor), sensorType));
                    return false;
                }
                break;
            case Direction:
                if (sensorTypes.contains(Sensor.TYPE_ROTATION_VECTOR)) {
                    addSensor(DirectionSensor.getInstance(context, frequency));
                } else {
                    logger.log(String.format("%s  %s %s.", "MSS",
                            context.getString(R.string.no_sensor), sensorType));
                    return false;
                }
                break;
            case Gnss:
                addSensor(GnssSensor.getInstance(context, frequency));
                break;
            // Types with no case of their own, such as Bluetooth, end here and return true even
            // though no sensor is added.
            default:
                break;
        }
        return true;
    }

    /**
     * 移除所有添加的listener
     * 移除SamplingListener监听器{@link SamplingListener}
     */
    public void removeAllListeners() {
        logger.log(String.format("%s  removeAllBramerelSamplingListener.", "MSS"));
        listeners.clear();
    }

    /**
     * The listener is set before the sensor goes into the map, so its readings reach the fan-out
     * listener. A sensor already stored under the same type is replaced but is not stopped.
     */
    public final void addSensor(BaseSensor sensor) {
        logger.log(String.format("%s  registerSensor: %s sensor is successfully registered..", "MSS", sensor.getSensorType().name()));
        sensor.setListener(sensorListener);
        sensors.put(sensor.getSensorType(), sensor);
    }

    /**
     * 添加SamplingListener监听器{@link SamplingListener}
     */
    public void addListener(SamplingListener listener) {
        logger.log(String.format("%s  addBramerelSamplingListener %s.", "MSS", MessageFormat.format("添加监听器{0}", listener.getClass().getName())));
        // A listener already in the list, by equals, is ignored. A null listener throws earlier,
        // at getClass() in the log call.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 启动使用列表传入的传感器
     */
    public void startSampling(Set<SensorType> sensorTypeSet) {
        logger.log(String.format("%s  startSampling.", "MSS"));
        // An empty registry is only logged; the loop then logs each requested type as
        // unregistered.
        if (sensors == null || sensors.isEmpty()) {
            logger.log(String.format("%s  没有注册任何需要采样的传感器.", "MSS"));
        }
        // A pool is created on first use and again after stopAllSampling has shut the previous one
        // down.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
        for (SensorType type : sensorTypeSet) {
            if (sensors.containsKey(type)) {
                final BaseSensor sensor = sensors.get(type);
                // Sensors that are already running are skipped, not restarted.
                if (sensor.isRunning()) {
                    logger.log(String.format("%s  startSampling: %s has already been started, ignored.",
                            "MSS", sensor.getSensorType().name()));
                } else {
                    // These two start on the main thread when the posted message is handled, after
                    // this method may have returned. Returning false from handleMessage lets the
                    // Handler's own handleMessage run as well.
                    if (SensorType.GPS.equals(sensor.getSensorType()) || SensorType.GpsSatellite.equals(sensor.getSensorType())) {
                        // GPS相关传感器在主线程启动
                        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                sensor.start();
                                String infoMsg = MessageFormat.format("{0}开始采样",
                                        sensor.getSensorType().name());
                                logger.log(String.format("%s  startSampling: %s .", "MSS", infoMsg));
                                return false;
                            }
                        });
                        handler.obtainMessage().sendToTarget();
                    } else {
                        // All other sensors start on a pool thread, so start() may not have run
                        // yet when startSampling returns.
                        executor.submit(() -> {
                            sensor.start();
                            String infoMsg = MessageFormat.format("{0}开始采样",
                                    sensor.getSensorType().name());
                            logger.log(String.format("%s  startSampling: %s .", "MSS", infoMsg));
                        });
                    }
                }
            } else {
                logger.log(String.format("%s  startSampling: Please register %s sensor first before start sampling.", "MSS", type.name()));
            }

        }
        // Set even when no sensor was started, for example with an empty set. Listeners get
        // start() only on the change from false to true, so later calls start more sensors without
        // notifying them again.
        if (running.compareAndSet(false, true)) {
            for (SamplingListener listener : listeners) {
                listener.start();
            }
        }

    }

    /**
     * Holds the type int of every sensor in the device list, once per hardware sensor, so a type
     * can repeat; the contains() checks in registerSensor are not affected by that.
     */
    public final List<Integer> getSensorTypes() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ALL);
        List<Integer> returnSensors = new ArrayList<>();
        for (Sensor sensor : list) {
            returnSensors.add(sensor.getType());
        }
        return returnSensors;
    }

}

/*
 * Turns Wi-Fi fingerprint readings into building and floor fixes and forwards them to registered
 * PositioningObserver instances. As a SensorObserver it receives readings, and Wi-Fi readings
 * whose isGlobalLocate() is false are queued to the PositioningClient's globalLocate. The client
 * reports back through a LocatorListener whose fix, failure and indoor/outdoor callbacks are
 * queued onto the same single-thread executor, so they run in arrival order and share buildingId,
 * floor and globalLocate without racing each other. start() creates that executor, so it has to
 * run before work can be queued; stop() shuts the executor down and clears the building and the
 * floor.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;

import com.google.gson.Gson;
import com.bramerel.positioning.R;
import com.bramerel.positioning.positioning.api.ErrorInfo;
import com.bramerel.positioning.positioning.model.dto.LatLon;
import com.bramerel.positioning.positioning.model.dto.PositioningResponseBody;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SiteDetector extends SensorObserver {
    private final Context context;
    /**
     * Copy-on-write, so the executor thread can iterate over observers while addObserver runs on
     * another thread, without a ConcurrentModificationException.
     */
    private final List<PositioningObserver> observers = new CopyOnWriteArrayList<>();
    private PositioningClient locator;
    private ExecutorService executor;
    /**
     * Held around every submit and around creating or shutting down the executor, so these steps
     * don't interleave; a submit to an executor that is already shut down throws
     * RejectedExecutionException, which the callers catch and log.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Set by start and cleared by stop; the compareAndSet in start turns a second start into a
     * no-op until stop runs.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Starts true. A GLOBAL_LOCATE fix clears it, and start or an indoor/outdoor switch sets it
     * again.
     */
    private final AtomicBoolean globalLocate = new AtomicBoolean(true);
    /**
     * Null until the first fix; stop and changeToOutdoor replace both references with empty ones.
     */
    private AtomicReference<String> buildingId = new AtomicReference<>();
    private AtomicReference<Floor> floor = new AtomicReference<>();
    private final PositioningLogger logger;

    public SiteDetector(Context context, PositioningComponent component,PositioningLogger logger) {
        this.context = context;
        this.logger=logger;
        logger.log( String.format("%s init", "SD"));

        // One listener is registered. Each of its three callbacks logs, then queues its real
        // handling onto the executor while holding the lock.
        this.locator = new PositioningClient(this.context,logger);
        this.locator.addObserver(
                new LocatorListener() {
                    @Override
                    public void onLocated(
                            LocateMode mode,
                            String venueId,
                            String buildingId,
                            Floor floor,
                            Map<LatLon, Double> values,
                            long timestamp) {

                        logger.log(String.format("%s onLocate , buildingId %s , floor %s , latLon %s , time %s", "SD", buildingId, floor, values, timestamp));

                        // Checking isTerminated and submitting under the lock keeps stop from
                        // shutting the executor down between those two steps.
                        lock.lock();
                        try {
                            if (!executor.isTerminated()) {
                                executor.submit(
                                        () -> {
                                            // The first fix after start, or after an outdoor
                                            // switch, seeds both the building and the floor from
                                            // the fix's floor.
                                            if (SiteDetector.this.buildingId.get() == null) {
                                                SiteDetector.this.buildingId.set(floor.getBuildingId());
                                                SiteDetector.this.floor.set(floor);
                                            }
                                            // A GLOBAL_LOCATE result turns global-locate mode off.
                                            // An indoor/outdoor transition in onIODetectionStateChanged
                                            // turns it back on.
                                            if (LocateMode.GLOBAL_LOCATE.equals(mode)) {
                                                globalLocate.compareAndSet(true, false);
                                            }

                                            // Later fixes are followed: with building b1 stored, a
                                            // fix on a floor of b2 replaces the building with b2,
                                            // and any unequal floor replaces the stored floor.
                                            if (!floor.getBuildingId().equals(SiteDetector.this.buildingId.get())) {
                                                SiteDetector.this.buildingId.set(floor.getBuildingId());
                                            }

                                            if (!floor.equals(SiteDetector.this.floor.get())) {
                                                SiteDetector.this.floor.set(floor);
                                            }

                                            // Observers get the listener's buildingId argument,
                                            // while the stored state uses floor.getBuildingId().
                                            for (PositioningObserver observer : observers) {
                                                observer.onLocate(
                                                        venueId, buildingId, floor, values, timestamp);
                                            }
                                            logger.log(String.format("%s onLocate: Done onWifiFingerprintingChange", "SD"));
                                        });
                            }
                        } catch (Exception e) {
                            // Submission errors, such as a rejection after shutdown, are logged
                            // and swallowed, so they never propagate back into the client.
                            logger.log(String.format("%s onLocate: Exception %s", "SD", e.getMessage()));
                            e.printStackTrace();
                        } finally {
                            lock.unlock();
                        }
                    }

                    @Override
                    public void onLocateFailed(PositioningResponseBody body, long timestamp) {
                        logger.log(String.format(
                                "%s onGlobalLocateFail , responseBody %s  , time %s",
                                "SD", body, timestamp));
                        lock.lock();
                        try {
                            if (!executor.isTerminated()) {
                                executor.submit(
                                        () -> {
                                            // Drops failures once stopped, for example a task
                                            // already running when stop clears the flag.
                                            if (!started.get()) {
                                                return;
                                            }
                                            logger.log( String.format("%s OriginalLocateTask failed %s", "SD", body.toString()));
                                            // Code 104200404 becomes a device-dependent error: 108
                                            // with the out_of_indoor_service text if the device
                                            // has GNSS hardware, otherwise 106 with
                                            // nonsupport_indoor_outdoor. Any other code reaches
                                            // observers with the body's own code and message.
                                            if (body.getCode().equals(104200404)) {
                                                if (DeviceStateUtils.hasGnssHardware(context)) {
                                                    String info =
                                                            context.getString(R.string.out_of_indoor_service);
                                                    logger.log(
                                                            String.format("%s isSupportGnss onGlobalLocateFail  %s", "SD", info));
                                                    for (PositioningObserver observer : observers) {
                                                        observer.onError(
                                                                new ErrorInfo(108, info));
                                                    }
                                                } else {
                                                    String info =
                                                            context.getString(R.string.nonsupport_indoor_outdoor);
                                                    logger.log(
                                                            String.format("%s onGlobalLocateFail  %s", "SD", info));
                                                    for (PositioningObserver observer : observers) {
                                                        observer.onError(
                                                                new ErrorInfo(106, info));
                                                    }
                                                }
                                            } else {
                                                if (started.get()) {
                                                    logger.log(
                                                            String.format(
                                                                    "%s  onGlobalLocateFail  onError %s ,%s",
                                                                    "SD", body.getCode(), body.getMessage()));
                                                    for (PositioningObserver observer : observers) {
                                                        observer.onError(
                                                                new ErrorInfo(body.getCode(), body.getMessage()));
                                                    }
                                                }
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            logger.log(String.format("%s  onGlobalLocateFail  exception %s ", "SD", e.getMessage()));
                            e.printStackTrace();
                        } finally {
                            lock.unlock();
                        }
                    }

                    @Override
                    public void onIODetectionStateChanged(long timestamp, IODetectionState result) {

                        logger.log(String.format("%s onIODetectionChange , timestamp %s  , result %s", "SD", timestamp, result));
                        lock.lock();
                        try {
                            if (!executor.isTerminated()) {
                                executor.submit(
                                        () -> {
                                            // Outdoor counts only when a building is known:
                                            // observers are told, the building and floor are
                                            // cleared, and global locate is re-enabled. An outdoor
                                            // result with no building held does nothing.
                                            if (IODetectionState.OUTDOOR.equals(result)) {
                                                if (buildingId.get() != null) {
                                                    changeToOutdoor(timestamp);
                                                    logger.log(String.format("%s  onIODetectionChange  Switched to Outdoor. ", "SD"));
                                                    globalLocate.set(true);
                                                }
                                            } else if (IODetectionState.INDOOR.equals(result)) {
                                                // Indoor counts only while no building is known:
                                                // global locate is re-enabled and observers are told
                                                // isOutdoor=false. Indoor while a building is held
                                                // is ignored.
                                                if (buildingId.get() == null) {
                                                    globalLocate.compareAndSet(false, true);
                                                    notifyIOChange(false, timestamp);
                                                    logger.log(String.format("%s  onIODetectionChange  Switched to Indoor. ", "SD"));
                                                }
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            logger.log(String.format("%s  onIODetectionChange  exception %s ", "SD", e.getMessage()));
                            e.printStackTrace();
                        } finally {
                            lock.unlock();
                        }
                    }
                });
    }

    public void addObserver(PositioningObserver observer) {
        logger.log( String.format("%s , addObserver %s  ", "SD", observer));

        // Null and duplicate observers are skipped; contains finds duplicates with equals.
        if (observer != null) {
            if (!this.observers.contains(observer)) {
                this.observers.add(observer);
            }
        }
    }

    public void stop() {
        logger.log( String.format("%s  stop: SiteDetector stop ", "SD"));

        // Clearing started first makes new sensor readings and queued failure tasks return early
        // while the client and the executor shut down.
        this.started.set(false);
        this.locator.stop();
        lock.lock();
        try {
            // shutdownNow drops queued tasks and interrupts a running one; later submits are
            // rejected until start creates a new executor.
            this.executor.shutdownNow();
        } catch (Exception e) {
            logger.log( String.format("%s stop exception : %s.", "SD", e.getMessage()));
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        // Fresh empty references let the first fix after a restart seed the building and the floor
        // again.
        this.buildingId = new AtomicReference<>();
        this.floor = new AtomicReference<>();
    }

    @Override
    public void onSensorReadingChange(SensorReading reading) {
        // Readings are ignored unless the detector is started.
        if (!started.get()) {
            return;
        }
        // Wi-Fi readings must be FingerprintDatabase instances; the cast sits outside the try, so
        // any other type would throw to the caller.
        if (reading.getSensorType().equals(SensorType.Wifi)) {

            if (!((FingerprintDatabase) reading).isGlobalLocate()) {
                logger.log( String.format("%s onSensorReadingChange: wifi get %s , global locate %s  ", "SD",reading.getTimestamp(),this.globalLocate));
                lock.lock();
                try {
                    if (!executor.isTerminated()) {
                        // The client's globalLocate runs on the executor thread, after any
                        // callbacks queued earlier.
                        executor.submit(() -> {
                            logger.log( String.format("%s onSensorReadingChange: wifi get %s , global locate %s  ", "SD",reading.getTimestamp(),this.globalLocate));
                            locator.globalLocate((FingerprintDatabase) reading);
                        });
                    }
                } catch (Exception e) {
                    logger.log( String.format("%s  onSensorReadingChange  exception %s ", "SD",e.getMessage()));
                    e.printStackTrace();
                }finally {
                    lock.unlock();
                }

            }
        }
    }

    public void start() {
        logger.log( String.format("%s start , indicator %s.", "SD", started.get()));
        // Only the call that flips started from false to true creates a new executor and starts
        // the client; repeated calls just log.
        if (this.started.compareAndSet(false, true)) {
            logger.log( String.format("%s  start: SiteDetector start ", "SD"));
            lock.lock();
            try {
                this.executor = Executors.newSingleThreadExecutor();
            } catch (Exception e) {
                logger.log( String.format("%s start exception : %s.", "SD", e.getMessage()));
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
            // Re-arms global locate in case a GLOBAL_LOCATE fix in an earlier session cleared it.
            globalLocate.compareAndSet(false, true);
            this.locator.start();
        }
    }

    public void changeFloor(Floor newFloor) {
        logger.log( String.format("%s changeFloor , indicator %s.", "SD", started.get()));
        // Ignored unless started. The floor is stored and the client restarted on the executor
        // thread, so the change is ordered after earlier callbacks; the stored building id is left
        // as it is.
        if (started.get()) {
            lock.lock();
            try {
                if (!executor.isTerminated()) {
                    executor.submit(
                            () -> {
                                floor.set(newFloor);
                                locator.restart();

                                logger.log( String.format("%s  changeFloor: Change floor to %s", "SD", new Gson().toJson(newFloor)));
                            });
                }
            } catch (Exception e) {
                logger.log( String.format("%s changeFloor exception : %s.", "SD", e.getMessage()));
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
    }

    private void notifyIOChange(boolean isOutdoor, long time) {
        logger.log( String.format("%s  notifyIOChange: isOutdoor: %s , time:%s", "SD",isOutdoor,time));
        // Both callers run on the executor thread, so observers get indoor/outdoor changes in the
        // same order as fixes.
        for (PositioningObserver observer : observers) {
            observer.onIOChange(time, isOutdoor);
        }
    }

    private void changeToOutdoor(long time) {
        logger.log( String.format("%s  changeToOutdoor:  , time:%s", "SD",time));
        // Observers hear isOutdoor=true before the building and floor are reset, so the next fix
        // seeds them anew, just like the first fix after start.
        notifyIOChange(true, time);
        this.buildingId = new AtomicReference<>();
        this.floor = new AtomicReference<>();
    }
}

/*
 * Drives Wi-Fi scans and turns their results into FingerprintDatabase readings. start registers a
 * receiver for scan-result broadcasts, then by frequency schedules a Timer for a positive period
 * in milliseconds or starts one scan for 0; -1 registers nothing. Each broadcast passes the
 * results through processWifiScanResultsAndNotify, which drops access points unchanged since the
 * previous scan and emits the rest through onReading. lastScanTime is loaded from the cache
 * database in the constructor and saved there in stop, so a new instance waits out what remains of
 * the period. The receiver and the timer task both touch lastScanTime and the scan flags.
 */
package com.bramerel.positioning.positioning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.bramerel.positioning.utils.cache.CacheDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class WifiSensor extends BaseSensor {

    public static WifiSensor instance;

    public final PositioningLogger logger;

    public final WifiManager wifiManager;

    /**
     * Wall-clock milliseconds of the last timer-triggered scan, used to work out how much of the
     * period remains.
     */
    public AtomicLong lastScanTime = new AtomicLong(0);

    public final BroadcastReceiver scanReceiver;

    public Timer timer;

    // a collection (MAC-ScanResultEntry map) to hold the WifiManager scan results
    // between scans for subsequent results comparison
    public Map<String, ScanResult> lastScanResults;

    public final CacheDatabase cacheDatabase;

    public boolean scanInProgress;

    public boolean throttled;

    public boolean receiverRegistered;

    /**
     * Set by start when a delay remains before the first scan, and cleared by the first timer run.
     */
    public AtomicBoolean scanReady = new AtomicBoolean(false);

    public WifiSensor(Context context, int frequency) {
        logger = PositioningLogger.getInstance(context);
        logger.log(String.format("%s init", "WS"));
        this.context = context;
        cacheDatabase = CacheDatabase.getInstance(context);
        // With no stored time it is 0, so the first start waits no delay.
        lastScanTime.set(cacheDatabase.getDao().getTimeHolder()!=null? cacheDatabase.getDao().getTimeHolder().getTimestamp():0);
        this.frequency = frequency;
        sensorType = SensorType.Wifi;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This receiver reads the constructor's frequency argument, not the field; they
                // match because getInstance replaces the instance when the frequency changes.
                scanInProgress = false;
                long now = System.currentTimeMillis();
                // With frequency 0, every result broadcast starts the next scan, keeping scans
                // running back to back.
                if (frequency == 0) {
                    startWifiScan();
                    scanInProgress = true;
                } else {
                    if (throttled) {
                        // Restarts the timer with twice the period minus the time elapsed. For
                        // example, frequency 10000 with the last scan 4000 ms ago gives a delay of
                        // 16000.
                        long timerInterval = frequency * 2;
                        startTimerTask(timerInterval - (System.currentTimeMillis() - lastScanTime.get()), frequency);
                        startWifiScan();
                        scanInProgress = true;
                        throttled = false;
                    }
                }
                // Results are stamped with the receipt time taken before any rescan started.
                processWifiScanResultsAndNotify(wifiManager.getScanResults(), now);
            }
        };
    }

    /**
     * Unlike the other sensors, a different frequency replaces the instance with a new one. The
     * replaced instance is stopped first, so its receiver and timer are released.
     */
    public static WifiSensor getInstance(Context context, int frequency) {
        // Uses the double-checked pattern on the class lock; a changed frequency is handled under
        // the same lock.
        if (instance == null) {

            synchronized (WifiSensor.class) {
                if (instance == null) {
                    instance = new WifiSensor(context, frequency);
                }
            }
        } else {

            synchronized (WifiSensor.class) {
                if (instance.frequency != frequency) {
                    //if frequency is not identical, create new sensor
                    instance.stop();
                    instance = new WifiSensor(context, frequency);
                }
            }
        }

        return instance;
    }


    @Override
    public SensorType getSensorType() {
        return sensorType;
    }

    public final void startWifiScan() {
        // Tries startScan up to 100 times in a row and stops at the first success; after 100
        // refusals it returns without a scan.
        for (int i = 0; i < 100; i++) {
            if (wifiManager.startScan()) {
                break;
            }
        }
    }

    public final void cancelTimerTask() {
        // stop the last task
        logger.log(String.format("%s stopTimerTask wifiTimer %s  ", "WS", timer));
        // A cancelled Timer cannot be scheduled again, so the field is cleared and startTimerTask
        // creates a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void start() {
        logger.log(String.format("%s start: WifiSensor  isRunning %s  , frequency %s.", "WS", running, frequency));
        // Calling start again while running does nothing, so receivers and timers aren't doubled.
        if (running) {
            return;
        }
        running = true;
        // With -1, running becomes true but nothing is registered and onStart is not reported.
        if (this.frequency != -1) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            context.registerReceiver(scanReceiver, filter);
            receiverRegistered = true;
            logger.log(String.format("%s Register wifi receiver.", "WS"));

            if (this.frequency > 0) {
                // Delay = period minus elapsed time, floored at 0. For example, frequency 10000
                // with the last scan 4000 ms ago gives 6000; 12000 ms ago gives 0, an immediate
                // scan.
                long timerPeriod = System.currentTimeMillis() - lastScanTime.get();
                timerPeriod = timerPeriod >= this.frequency ? 0 : this.frequency - timerPeriod;
                if (timerPeriod > 0) {
                    scanReady.set(true);
                }
                startTimerTask(timerPeriod, this.frequency);
            } else if (this.frequency == 0) {
                startWifiScan();
            }

            if (listener != null) {
                listener.onStart(sensorType);
            }
        }
    }

    @Override
    public void stop() {
        logger.log(String.format("%s stop: WifiSensor  isRunning %s .", "WS", running));
        if (!running) {
            return;
        }
        running = false;
        // Saves the last scan time before teardown, so the next instance or run keeps the
        // schedule.
        cacheDatabase.getDao().insert(new TimeHolder(lastScanTime.get()));
        cancelTimerTask();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the flag guards it.
        if (receiverRegistered) {
            context.unregisterReceiver(scanReceiver);
            receiverRegistered = false;
        }

        if (listener != null) {
            listener.onStop(sensorType);
        }
    }

    public final void startTimerTask(long delay, int frequency) {
        logger.log(String.format("%s startTimerTask delay %s , frequency %s ", "WS", delay, frequency));
        // Any earlier timer is cancelled first, so at most one timer runs per instance.
        // Timer.schedule rejects a negative delay or a period of 0 or less.
        cancelTimerTask();
        timer = new Timer();
        TimerTask wifiTimerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // The time is recorded before the scan request, so it marks the attempt even
                    // if the scan is refused.
                    lastScanTime.set(System.currentTimeMillis());
                    startWifiScan();
                    scanReady.compareAndSet(true, false);
                } catch (Exception e) {

                }
            }
        };

        timer.schedule(wifiTimerTask, delay, frequency);
    }

    public final void processWifiScanResultsAndNotify(List<ScanResult> wifiResults, long timestamp) {
        logger.log(String.format("%s processWifiScanResultsAndNotify wifiResults %s , timestamp %s ", "WS", wifiResults, timestamp));
        // The full count is kept to tell afterwards whether any results were dropped as
        // duplicates.
        int scanResultsTotal = wifiResults.size();
        //Remove duplicates
        List<ScanResult> newResults = removeDuplicates(wifiResults, lastScanResults);

        if (newResults.isEmpty()) {
            // When every result is unchanged, nothing is emitted and lastScanResults is left as it
            // was.
            return;
        }

        // Collect entries
        Map<MacAddress, FingerprintDatabase.Entry> entries = new LinkedHashMap<>();
        for (int i = 0; i < newResults.size(); i++) {
            ScanResult scanResult = newResults.get(i);
            // Keys combine BSSID and SSID; when one key appears twice in a scan, the entry with
            // the later scan timestamp wins.
            MacAddress macAddress = new MacAddress(scanResult.BSSID, scanResult.SSID);
            if (entries.containsKey(macAddress)) {
                entries.compute(macAddress, (key, value) -> {
                    // Update only if current reading is more recent
                    if (value != null && scanResult.timestamp > value.getTimestamp()) {
                        return new FingerprintDatabase.Entry(
                                scanResult.level,
                                scanResult.frequency,
                                scanResult.timestamp,
                                System.currentTimeMillis() - SystemClock.elapsedRealtime() + scanResult.timestamp / 1000);
                    } else {
                        return value;
                    }
                });
            } else {
                // ScanResult.timestamp is microseconds since boot. Now minus elapsedRealtime gives
                // the boot time in wall-clock ms, and adding timestamp / 1000 converts the
                // sighting to wall-clock ms: now 1,000,000, elapsed 400,000 and timestamp
                // 350,000,000 µs give 950,000.
                entries.put(macAddress, new FingerprintDatabase.Entry(
                        scanResult.level,
                        scanResult.frequency,
                        scanResult.timestamp,
                        System.currentTimeMillis() - SystemClock.elapsedRealtime() + scanResult.timestamp / 1000));
            }

        }

        // Build fingerprint
        FingerprintDatabase fingerprint = FingerprintDatabase.builder()
                .setEntries(entries)
                .setTimestamp(timestamp)
                .setDuplicatesRemoved(false)
                .build();
        if (newResults.size() != scanResultsTotal) {
            // Some APs were dropped as unchanged since the last scan
            fingerprint.setDuplicatesRemoved(true);
        }
        // Update the MAC-ScanResultEntry map
        lastScanResults = new HashMap<>();
        // Rebuilt from all results, not only the new ones, and keyed by BSSID alone, so the next
        // comparison sees every access point from this scan.
        for (ScanResult scanResult : wifiResults) {
            lastScanResults.put(scanResult.BSSID, scanResult);
        }
        onReading(fingerprint);
    }

    public final List<ScanResult> removeDuplicates(List<ScanResult> scanResults,
                                              Map<String, ScanResult> lastFingerPrintEntries) {
        logger.log(String.format("%s removeDuplicate  ", "WS"));
        // With no previous scan the input list itself is returned, not a copy.
        if (lastFingerPrintEntries == null || lastFingerPrintEntries.isEmpty()) {
            return scanResults;
        }
        // Remove previously seen APs
        List<ScanResult> filtered = new ArrayList<>(scanResults);
        if (!filtered.isEmpty()) {
            Iterator<ScanResult> iterator = filtered.iterator();
            while (iterator.hasNext()) {
                ScanResult scanResult = iterator.next();
                if (lastFingerPrintEntries.containsKey(scanResult.BSSID)) {
                    // An access point is dropped only if its BSSID was seen before with the same
                    // timestamp; a fresh sighting of a known BSSID is kept.
                    if (lastFingerPrintEntries.get(scanResult.BSSID).timestamp == scanResult.timestamp) {
                        iterator.remove();
                    }
                }
            }
        }
        return filtered;
    }
}

package com.bramerel.positioning.positioning;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.bramerel.positioning.R;

import java.util.List;
import java.util.function.Supplier;

/**
 * Samples telephony state on cell-info and signal-strength callbacks and forwards every
 * frequency-th callback as a CellularReading.
 */
public class CellularSensor extends BaseSensor {

    public static CellularSensor instance;

    public final TelephonyManager telephonyManager;
    public final PhoneStateListener phoneStateListener;

    public int sampleCount = 0;

    public CellularSensor(Context context, int frequency) {
        this.context = context;
        this.frequency = frequency;
        sensorType = SensorType.Cellular;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCellInfoChanged(List<CellInfo> cellInfo) {
                // Both callbacks share sampleCount, so the divisor counts the two event kinds
                // together: with frequency 3, callbacks 0, 3, 6… emit a reading. A frequency of 0
                // would make the modulo throw ArithmeticException.
                if (CellularSensor.this.frequency == 1 || sampleCount % CellularSensor.this.frequency == 0) {
                    onReading(CellularReading.builder()
                            .setValues(collectCellData())
                            .setTimestamp(System.currentTimeMillis())
                            .build());
                }
                // The counter is incremented after the check, so callback 0 always emits.
                sampleCount++;
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                if (CellularSensor.this.frequency == 1 || sampleCount % CellularSensor.this.frequency == 0) {
                    onReading(CellularReading.builder()
                            .setValues(collectCellData())
                            .setTimestamp(System.currentTimeMillis())
                            .build());
                }
                sampleCount++;
            }
        };

    }

    @Override
    public void start() {
        running = true;
        // Frequency -1 disables the sensor: running becomes true, but nothing is registered and
        // onStart is not reported. Without the permissions nothing is registered either.
        if (frequency != -1) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                            PackageManager.PERMISSION_GRANTED) {
                // A later listen() call replaces the events of an earlier one, so both are requested together
                telephonyManager.listen(phoneStateListener,
                        PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_INFO);
                // Reset so the first callback after start always produces a reading.
                sampleCount = 0;
            } else {
                // Not started: a later start, once the permissions are granted, tries again.
                running = false;
                PositioningLogger.getInstance(context).log(String.format("%s start: %s", "CS", context.getString(R.string.lacks_permission)));
                return;
            }

            if (listener != null) {
                listener.onStart(sensorType);
            }
        }
    }

    @Override
    public void stop() {
        running = false;
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (listener != null) {
            listener.onStop(sensorType);
        }
    }

    /**
     * Once the instance exists, later calls return it with the new frequency; only the first
     * call's context applies.
     */
    public static CellularSensor getInstance(Context context, int frequency) {
        if (instance == null) {

            synchronized (CellularSensor.class) {
                if (instance == null) {
                    instance = new CellularSensor(context, frequency);
                } else {
                    instance.frequency = frequency;
                }
            }

        } else {
            instance.frequency = frequency;
        }

        return instance;
    }

     @Override
    public SensorType getSensorType() {
        return sensorType;
    }


    /**
     * The entries are positional and carry no keys, so inserting or reordering one shifts the
     * meaning of every later index. An entry the platform refuses to this app is null.
     */
    public final Object[] collectCellData() {
            return new Object[] {
                    System.currentTimeMillis(),
                    orNull(telephonyManager::getAllCellInfo),
                    telephonyManager.getCallState(),
                    orNull(telephonyManager::getCellLocation),
                    telephonyManager.getDataActivity(),
                    telephonyManager.getDataState(),
                    telephonyManager.getDeviceSoftwareVersion(),
                    telephonyManager.getGroupIdLevel1(),
                    orNull(telephonyManager::getLine1Number),
                    telephonyManager.getNetworkCountryIso(),
                    telephonyManager.getNetworkOperator(),
                    telephonyManager.getNetworkOperatorName(),
                    telephonyManager.getNetworkType(),
                    telephonyManager.getPhoneType(),
                    telephonyManager.getSimCountryIso(),
                    telephonyManager.getSimOperator(),
                    telephonyManager.getSimOperatorName(),
                    orNull(telephonyManager::getSimSerialNumber),
                    telephonyManager.getSimState()};

    }

    /**
     * The cell info and location, the phone number and the SIM serial need permissions that recent
     * platforms keep from this app; they throw SecurityException then.
     */
    private static Object orNull(Supplier<Object> read) {
        try {
            return read.get();
        } catch (SecurityException e) {
            return null;
        }
    }
}

/*
 * Process-wide singleton over one private SharedPreferences file, whose Dao stores a single
 * TimeHolder as a long. Each read goes straight to the preferences. Writes use apply, so they
 * reach disk asynchronously while later reads in the process already see them.
 */
package com.bramerel.positioning.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramerel.positioning.positioning.TimeHolder;

/**
 * The positioning SDK's small persistent cache, kept in the app's private preferences so that its
 * values survive a restart of the process.
 */
public class CacheDatabase {

    private static final String NAME = "bramerel_positioning_cache";
    private static volatile CacheDatabase instance;

    private final Dao dao;

    private CacheDatabase(Context context) {
        dao = new Dao(context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE));
    }

    /**
     * Double-checked locking on the volatile field; the constructor takes the application context,
     * so any context may be passed in.
     */
    public static CacheDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheDatabase.class) {
                if (instance == null) {
                    instance = new CacheDatabase(context);
                }
            }
        }
        return instance;
    }

    public Dao getDao() {
        return dao;
    }

    /**
     * Access to the stored time holder (the last Wi-Fi scan time).
     */
    public static class Dao {
        private static final String TIME = "time_holder";
        private final SharedPreferences preferences;

        Dao(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        /**
         * The stored holder, or null when none was stored.
         */
        public TimeHolder getTimeHolder() {
            // contains tells "never stored" apart from a stored 0, so 0 remains a valid timestamp
            // and getLong's default is never what gets returned.
            return preferences.contains(TIME) ? new TimeHolder(preferences.getLong(TIME, 0)) : null;
        }

        /**
         * Replaces the stored holder.
         */
        public void insert(TimeHolder holder) {
            // Only the holder's timestamp is stored; a holder read back is rebuilt from that long
            // alone.
            preferences.edit().putLong(TIME, holder.getTimestamp()).apply();
        }
    }
}

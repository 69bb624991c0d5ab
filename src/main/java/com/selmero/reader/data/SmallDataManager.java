/*
 * A lazily created singleton over one private SharedPreferences file. Each getter returns a fixed
 * default (0, false or 0L) for a missing key, and each setter writes with apply.
 */
package com.selmero.reader.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.selmero.reader.global.rely.PluginRely;

/** Small settings of the app (SharedPreferences "small_data"). */
public class SmallDataManager {
    private static SmallDataManager instance;
    private final SharedPreferences prefs;

    private SmallDataManager() {
        prefs = PluginRely.getAppContext().getSharedPreferences("small_data", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two threads calling at the same moment still create only one instance;
     * PluginRely's app context is read on that first call.
     */
    public static synchronized SmallDataManager getInstance() {
        if (instance == null) instance = new SmallDataManager();
        return instance;
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        // apply returns before the value reaches disk, but a getInt right afterwards already sees
        // the new value in memory.
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public void setLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}

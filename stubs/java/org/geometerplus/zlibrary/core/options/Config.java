// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.core.options;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/** Option store: values live in the app's SharedPreferences, read through an in-memory cache. */
public final class Config {
    private static volatile Config ourInstance;
    private final Map<String, String> cache = new HashMap<>();
    private SharedPreferences prefs;
    private Application application;

    public static Config Instance() {
        if (ourInstance == null) {
            synchronized (Config.class) {
                if (ourInstance == null) ourInstance = new Config();
            }
        }
        return ourInstance;
    }

    /** Drops the cached values, so the next reads go to the stored ones. */
    public synchronized void clearCache() {
        cache.clear();
    }

    synchronized String getValue(String group, String name, String defaultValue) {
        String key = group + ":" + name;
        SharedPreferences p = prefs();
        if (cache.containsKey(key)) {
            String v = cache.get(key);
            return v != null ? v : defaultValue;
        }
        String v = p != null ? p.getString(key, null) : null;
        cache.put(key, v);
        return v != null ? v : defaultValue;
    }

    synchronized void setValue(String group, String name, String value) {
        String key = group + ":" + name;
        SharedPreferences p = prefs();
        cache.put(key, value);
        if (p != null) p.edit().putString(key, value).apply();
    }

    // Without a running Application (a plain JVM), values are kept in memory only. A new
    // Application (a new test) starts from its own stored values.
    private SharedPreferences prefs() {
        Application app = ActivityThread.currentApplication();
        if (app != application) {
            application = app;
            cache.clear();
            prefs = app == null ? null : app.getSharedPreferences("fbreader_options", Context.MODE_PRIVATE);
        }
        return prefs;
    }
}

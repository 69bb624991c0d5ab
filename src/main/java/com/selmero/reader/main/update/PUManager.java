/*
 * Keeps one lazily created shared instance holding a map from type to the last object stored for
 * it. Both methods lock on the instance, so a store on one thread is seen by a read on another.
 */
package com.selmero.reader.main.update;

import java.util.HashMap;
import java.util.Map;

/**
 * Where a plugin hands the host its updates (a page snapshot bitmap, a Bundle of state), by
 * type; the host reads the latest of each type.
 */
public class PUManager {
    private static PUManager instance;
    private final Map<Integer, Object> latest = new HashMap<>();

    public static synchronized PUManager getInstance() {
        if (instance == null) instance = new PUManager();
        return instance;
    }

    public synchronized void update(Object data, int type) {
        // A later update of the same type replaces the earlier one. getLatest returns null for a
        // type that was never stored.
        latest.put(type, data);
    }

    public synchronized Object getLatest(int type) {
        return latest.get(type);
    }
}

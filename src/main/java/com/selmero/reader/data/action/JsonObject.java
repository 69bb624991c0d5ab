/*
 * Collects key-value pairs in insertion order, which LinkedHashMap keeps, and put returns this so
 * calls can chain. toString prints the map's form, such as {a=1}, not JSON.
 */
package com.selmero.reader.data.action;

import java.util.LinkedHashMap;
import java.util.Map;

/** One analytics event's fields, filled with chained puts. */
public class JsonObject {
    final Map<String, Object> values = new LinkedHashMap<>();

    public JsonObject put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}

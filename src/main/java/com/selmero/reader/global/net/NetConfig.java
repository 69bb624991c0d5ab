/*
 * Lazily creates one shared NetConfig under the class lock, and builds a fresh header map on every
 * call whose only entry is "platform", taken from PluginRely.getPlatform.
 */
package com.selmero.reader.global.net;

import com.selmero.reader.global.rely.PluginRely;

import java.util.HashMap;
import java.util.Map;

/** The host's network settings: the headers that go with content requests. */
public class NetConfig {
    private static NetConfig instance;

    public static synchronized NetConfig getInstance() {
        if (instance == null) instance = new NetConfig();
        return instance;
    }

    /** The common headers of a content request (the platform the request comes from). */
    public Map<String, String> getCommentHeaderParms() {
        // A new map per call, so a caller can add its own headers without changing those of other
        // requests.
        Map<String, String> headers = new HashMap<>();
        headers.put("platform", PluginRely.getPlatform());
        return headers;
    }
}

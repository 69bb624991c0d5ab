/*
 * Holds the state that subclasses read when they run a request; this class sends nothing itself.
 */
package com.selmero.reader.global.net;

import com.selmero.reader.global.net.callback.OnHttpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the host's raw HTTP requests: the request headers, the callback, and whether the
 * request runs on the calling thread (sync) or on a worker thread with the callback on the main
 * thread.
 */
public abstract class AbsHttpHandler {
    public boolean sync;
    protected final Map<String, String> headers = new HashMap<>();
    protected OnHttpCallback callback;

    public void setOnHttpCallback(OnHttpCallback callback) {
        this.callback = callback;
    }

    public void setRequestProperty(Map<String, String> properties) {
        // Entries are merged, so a later call overrides headers of the same name and keeps the
        // rest; null adds nothing.
        if (properties != null) headers.putAll(properties);
    }
}

/*
 * Keeps a listener list that subclasses notify, locking on the list itself for every change.
 */
package com.selmero.reader.callback;

import java.util.ArrayList;
import java.util.List;

/** A manager that keeps listeners and tells them of its changes. */
public class BaseManager<T> {
    protected final List<T> mListeners = new ArrayList<>();

    public void addListener(T listener) {
        synchronized (mListeners) {
            // Null and already registered listeners are skipped, so the list never holds null or
            // duplicates.
            if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
        }
    }

    public void removeListener(T listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }
}

/*
 * A generic result callback: success carries the data, failure carries an int code and a message.
 */
package com.selmero.reader.callback;

/** The result of a host request: the data (isCache when it came from the cache) or the failure. */
public interface OnFetchFinishCallback<T> {
    void onFetchSuccess(T data, boolean isCache);

    void onFetchFail(int code, String message);
}

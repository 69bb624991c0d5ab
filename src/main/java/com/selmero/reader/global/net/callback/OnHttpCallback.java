/*
 * Declares the single callback an AbsHttpHandler makes when a request ends; it passes the handler
 * itself, a result code and a payload.
 */
package com.selmero.reader.global.net.callback;

import com.selmero.reader.global.net.AbsHttpHandler;

/**
 * The end of an HTTP request: code {@link #OK} (7) with the result (for a file, its path), or
 * {@link #ERROR} (0) with the error message.
 */
public interface OnHttpCallback {
    int ERROR = 0;
    int OK = 7;

    void onHttpCallback(AbsHttpHandler handler, int code, Object data);
}

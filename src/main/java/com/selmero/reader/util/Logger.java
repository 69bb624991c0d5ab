/*
 * Sends messages to android.util.Log at error or info level.
 */
package com.selmero.reader.util;

import android.util.Log;

/** The host's log: android.util.Log under the tag "reader" unless a tag is given. */
public class Logger {
    private static final String TAG = "reader";

    public static void e(String msg) {
        // String.valueOf writes a null message as the text "null" rather than passing null on.
        Log.e(TAG, String.valueOf(msg));
    }

    public static void E(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void I(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}

/*
 * Judges connectivity from ConnectivityManager's active network.
 */
package com.selmero.reader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selmero.reader.global.rely.PluginRely;

/** Network state. */
public class NetUtil {
    /** Whether there is no usable network connection. */
    public static boolean isNetInvalid() {
        Context context = PluginRely.getAppContext();
        // Without an app context the answer is false, so the network is taken as usable.
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }
}

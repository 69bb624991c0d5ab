/*
 * Formats epoch milliseconds in the device's default time zone and locale. A new formatter per
 * call means callers never share a SimpleDateFormat, which is not thread-safe.
 */
package com.selmero.reader.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date formats. */
public class DateUtil {
    /** The time as "yyyy-MM-dd HH:mm". */
    public static String getDateYMDHM(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}

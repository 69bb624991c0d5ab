/*
 * Shortens text by Unicode code points, so a surrogate pair is never split; max 3 turns "abcdef"
 * into "abc…".
 */
package com.selmero.reader.util;

/** Text helpers. */
public class StringUtil {
    /** The text cut to at most max characters, "…" marking a cut. */
    public static String userName(int max, String text) {
        if (text == null) return "";
        if (text.codePointCount(0, text.length()) <= max) return text;
        return text.substring(0, text.offsetByCodePoints(0, max)) + "…";
    }
}

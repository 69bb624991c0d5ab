/*
 * Reads the server base address from a JVM system property on every call, and returns an empty
 * string when the property is unset.
 */
package com.selmero.reader.global.net.path;

/**
 * Address of the book server. It is a setting: the system property "reader.server" (the start
 * example and the tests point it at the book server they started); no address is built in.
 */
public class UrlManager {
    public static String getBasePath() {
        return System.getProperty("reader.server", "");
    }
}

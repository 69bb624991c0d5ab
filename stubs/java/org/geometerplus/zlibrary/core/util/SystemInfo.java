// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.core.util;

/** Folders the format plugins may use. */
public interface SystemInfo {
    String tempDirectory();

    default String networkCacheDirectory() {
        return "";
    }
}

// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.fbreader.formats;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.util.SystemInfo;

import java.io.File;

/** The format plugins: here only EPUB. */
public final class PluginCollection {
    private static PluginCollection ourInstance;
    private SystemInfo systemInfo;

    private PluginCollection() {
    }

    public static synchronized PluginCollection a(SystemInfo systemInfo) {
        if (ourInstance == null) ourInstance = new PluginCollection();
        ourInstance.systemInfo = systemInfo;
        return ourInstance;
    }

    /** Makes the plugins' temporary folder. */
    public void d(SystemInfo systemInfo) {
        this.systemInfo = systemInfo;
        String dir = systemInfo == null ? null : systemInfo.tempDirectory();
        if (dir != null && !dir.isEmpty()) new File(dir).mkdirs();
    }

    /** The plugin for the file: an EPUB plugin when the file is an EPUB, else null. */
    public reader66.a b(ZLFile file) {
        return file == null ? null : reader66.a.open(file.getPath());
    }
}

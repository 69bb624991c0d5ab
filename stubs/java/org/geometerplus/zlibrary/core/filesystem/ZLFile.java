// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.core.filesystem;

import java.io.File;

public final class ZLFile {
    private final File file;

    private ZLFile(File file) {
        this.file = file;
    }

    /**
     * Unlike FBReader, where a null path gives null, this stub wraps any path; a null path throws.
     */
    public static ZLFile createFileByPath(String path) {
        return new ZLFile(new File(path));
    }

    public boolean exists() {
        return file.exists();
    }

    public String getPath() {
        return file.getPath();
    }

    /** The file's name without folder and extension. */
    public String g() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}

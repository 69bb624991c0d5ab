// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package reader71;

import org.geometerplus.zlibrary.core.image.ZLImage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** An image stored in a file, or in an entry of a zip (EPUB) file. */
public class j extends ZLImage {
    public final String path;
    public final String entry;
    private byte[] data;
    private boolean loaded;

    public j(String path, String entry) {
        this.path = path;
        this.entry = entry;
    }

    /** Loads the bytes (once). */
    public synchronized void g() {
        if (loaded) return;
        loaded = true;
        try {
            data = entry == null ? Files.readAllBytes(Paths.get(path)) : reader66.a.readEntry(path, entry);
        } catch (IOException e) {
            data = null;
        }
    }

    /** The loaded bytes, or null. */
    public synchronized byte[] c() {
        return data;
    }

    public String key() {
        return entry == null ? path : path + "!/" + entry;
    }
}

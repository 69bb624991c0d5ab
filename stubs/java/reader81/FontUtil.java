// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package reader81;

import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class FontUtil {
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private FontUtil() {
    }

    /** A font file path gives that font; any other name is a family name; none or "系统字体" the default. */
    public static synchronized Typeface getTypeface(String name) {
        if (name == null || name.isEmpty() || "系统字体".equals(name)) return Typeface.DEFAULT;
        Typeface t = CACHE.get(name);
        if (t == null) {
            File f = new File(name);
            try {
                t = f.isFile() ? Typeface.createFromFile(f) : Typeface.create(name, Typeface.NORMAL);
            } catch (RuntimeException e) {
                t = Typeface.DEFAULT;
            }
            CACHE.put(name, t);
        }
        return t;
    }
}

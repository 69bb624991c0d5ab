// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package reader81;

import android.graphics.Typeface;

import com.selmero.reader.app.PathHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class FontUtil {
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private FontUtil() {
    }

    /**
     * A font file path gives that font, and so does the name of a font file in the app's font
     * folder (name.ttf or name.otf: the fonts the reading menu downloads); any other name is a
     * family name (not kept, as its file may be downloaded later); none or "系统字体" the default.
     */
    public static synchronized Typeface getTypeface(String name) {
        if (name == null || name.isEmpty() || "系统字体".equals(name)) return Typeface.DEFAULT;
        Typeface t = CACHE.get(name);
        if (t == null) {
            File f = new File(name);
            if (!f.isFile()) f = new File(PathHelper.getFontDirs() + name + ".ttf");
            if (!f.isFile()) f = new File(PathHelper.getFontDirs() + name + ".otf");
            if (!f.isFile()) return Typeface.create(name, Typeface.NORMAL);
            try {
                t = Typeface.createFromFile(f);
            } catch (RuntimeException e) {
                t = Typeface.DEFAULT;
            }
            CACHE.put(name, t);
        }
        return t;
    }
}

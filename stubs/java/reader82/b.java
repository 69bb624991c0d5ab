// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package reader82;

import org.geometerplus.zlibrary.core.util.SystemInfo;

/** The name ChapterParser builds paint contexts with. */
public final class b extends AndroidPaintContext {
    public b(SystemInfo a, int screenWidth, int screenHeight, int areaWidth, int areaHeight) {
        super(a, screenWidth, screenHeight, areaWidth, areaHeight);
    }
}

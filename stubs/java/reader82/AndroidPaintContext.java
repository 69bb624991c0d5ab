// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package reader82;

import org.geometerplus.zlibrary.core.util.SystemInfo;

/** The paint context of one chapter view: the page size the text is laid out for. */
public class AndroidPaintContext extends PaintContextExt {
    public static final class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static final class Geometry {
        public Size areaSize;
    }

    public final Geometry geometry = new Geometry();
    /** Page size used for layout; geometry.areaSize follows it when a layout starts. */
    public Size screenSize;
    /** Folders of the chapter. */
    public SystemInfo a;
    /** Id of the chapter. */
    public String v;

    public AndroidPaintContext(SystemInfo a, int screenWidth, int screenHeight, int areaWidth, int areaHeight) {
        this.a = a;
        i(screenWidth, screenHeight, areaWidth, areaHeight);
    }

    /** Sets a new page size. */
    public void i(int screenWidth, int screenHeight, int areaWidth, int areaHeight) {
        screenSize = new Size(screenWidth, screenHeight);
        geometry.areaSize = new Size(areaWidth, areaHeight);
    }

    @Override
    public int getWidth() {
        return screenSize.width;
    }

    @Override
    public int getHeight() {
        return screenSize.height;
    }
}

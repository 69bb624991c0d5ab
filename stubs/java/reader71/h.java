// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package reader71;

/** The image manager. */
public abstract class h {
    private static final ZLAndroidImageManager INSTANCE = new ZLAndroidImageManager();

    public static h a() {
        return INSTANCE;
    }
}

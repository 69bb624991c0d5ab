// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package reader76;

import android.graphics.Path;

/** The shape of a highlight on the painted page, with the colour to paint it in. */
public final class IPath {
    public final Path path = new Path();
    public int color;
}

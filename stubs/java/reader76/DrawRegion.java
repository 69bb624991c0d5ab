// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package reader76;

/** A colour (ARGB). */
public final class DrawRegion {
    public final int color;

    public DrawRegion(int color) {
        this.color = color;
    }
}

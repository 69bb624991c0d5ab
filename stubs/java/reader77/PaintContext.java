// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package reader77;

/** Base of the paint contexts; holds the enums the options use. */
public abstract class PaintContext {
    /** How images are toned to the page: unchanged, darkened (day themes) or dimmed (night theme). */
    public enum ColorAdjustingMode { NONE, DARKEN_TO_BACKGROUND, LIGHTEN_TO_BACKGROUND }

    /** How a background picture fills the page. */
    public enum FillMode { tile }
}

// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package reader79;

public final class TextStyleCollection {
    private final FontOptions baseStyle = new FontOptions();

    /** The base style. */
    public FontOptions a() {
        return baseStyle;
    }
}

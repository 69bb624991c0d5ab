// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package kotlinx.coroutines.internal;

/** A piece of chapter text (what ReaderTextView.extractText returns); read as .text or .b. */
public final class p {
    public final String text;
    public final String b;

    public p(String text, int kind) {
        this.text = text;
        this.b = text;
    }
}

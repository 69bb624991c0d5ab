/*
 * Holds one footnote's text in a final field set only by the constructor.
 */
package reader68;

/** The text of a footnote that a link in the page points to. */
public final class FootnoteData {
    public final String text;

    public FootnoteData(String text) {
        this.text = text;
    }
}

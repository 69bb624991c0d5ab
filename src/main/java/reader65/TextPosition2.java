/*
 * Immutable view position holding a paragraph index and an element index, exposed through e() and
 * d(); c() always returns 0.
 */
package reader65;

import org.geometerplus.zlibrary.text.view.z;

public final class TextPosition2 extends z {
    public final int paragraphIndex;
    public final int elementIndex;

    /**
     * Indices are stored as given, without range checks.
     */
    public TextPosition2(int paragraphIndex, int elementIndex) {
        super();
        this.paragraphIndex = paragraphIndex;
        this.elementIndex = elementIndex;
    }

    @Override // org.geometerplus.zlibrary.text.view.z
    public int c() {
        return 0;
    }

    @Override // org.geometerplus.zlibrary.text.view.z
    public int d() {
        return this.elementIndex;
    }

    @Override // org.geometerplus.zlibrary.text.view.z
    public int e() {
        return this.paragraphIndex;
    }
}

/*
 * Applies a typeface and a prepared text to the search dialog's content view when run on the UI
 * thread.
 */
package reader42;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;

public final class TypefaceTextRunnable implements Runnable {
    public final SearchDialog owner;
    /**
     * Captured by SearchHttpCallback while rendering and used unchanged here.
     */
    public final Typeface typeface;
    public final SpannableStringBuilder text;

    public TypefaceTextRunnable(SearchDialog searchDialog, Typeface typeface, SpannableStringBuilder spannableStringBuilder) {
        this.owner = searchDialog;
        this.typeface = typeface;
        this.text = spannableStringBuilder;
    }

    @Override
    public final void run() {
        SearchDialog searchDialog = this.owner;
        searchDialog.getXmlContentView().setTypeface(this.typeface);
        searchDialog.getXmlContentView().setText(this.text);
    }
}

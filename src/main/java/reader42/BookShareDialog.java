/*
 * Share dialog for a BookDetail whose content frame takes its width from ReaderUtils and matches
 * its parent's height.
 */
package reader42;

import android.content.Context;
import android.widget.FrameLayout;

import com.selmero.reader.model.bean.BookDetail;
import com.selmero.reader.ui.dialog.ShareOrMoreDialog;
import reader12.ReaderUtils;

public final class BookShareDialog extends ShareOrMoreDialog {
    public BookShareDialog(Context context, BookDetail bookDetail) {
        super(context, bookDetail);
    }

    @Override
    public final void layoutParams(FrameLayout frameLayout) {
        // The width is the first value of the pair cached under type 0; -1 is MATCH_PARENT.
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(((Number) ReaderUtils.getCacheByType((byte) 0).getFirst()).intValue(), -1));
    }
}

/*
 * Reuses the share-or-more dialog for a book as it is, adding only a layoutParams hook that sizes
 * a host frame: the width is the first value of the shared position pair and the height fills the
 * parent.
 */
package reader41;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selmero.reader.model.bean.BookDetail;
import com.selmero.reader.ui.dialog.ShareOrMoreDialog;

import reader36.ReaderViewHolder;

public class ShareDialog extends ShareOrMoreDialog {

    public ShareDialog(Context context, BookDetail bookDetail) {
        super(context, bookDetail);
    }

    public void layoutParams(FrameLayout parent) {
        parent.setLayoutParams(new FrameLayout.LayoutParams(
                ((Integer) ReaderViewHolder.INSTANCE.getPosition((byte) 0).getFirst()).intValue(),
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}

/*
 * Shows one note page as an image in a centered dialog that closes when the user touches outside
 * it. The constructor sizes the dialog from the page's aspect ratio and a fixed dimension width,
 * renders the page to a bitmap and hands the bitmap to the image loader. The overridden getters
 * report the gravity, width and height worked out there. layoutParams lets a host frame take its
 * width from the shared position holder.
 */
package reader41;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.selmero.reader.dao.bean.NotePageConfig;
import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.ui.dialog.BaseDialog;
import com.selmero.reader.util.NoteViewHelp;
import com.raldario.reader.R;
import com.raldario.reader.view.NotePageView;

import reader36.ReaderViewHolder;

import kotlin.Pair;

public final class NotePageDialog extends BaseDialog {
    private final ImageView pageView;
    private final NotePageConfig page;
    private final String bookId;
    /**
     * Set once in the constructor and returned by getDialogHeight.
     */
    private int dialogHeight;

    public NotePageDialog(Context context, String bookId, NotePageConfig page) {
        super(context);
        this.bookId = bookId;
        this.page = page;

        // Make the dialog's content view an ImageView displaying the note page bitmap.
        pageView = new NotePageView(context);
        // The height keeps the page's shape at the dialog width: a 600x800 page gives a ratio of
        // 0.75, so a 900-pixel width gives a height of 1200 pixels.
        float ratio = (float) page.getWidth() / (float) page.getHeight();
        int width = getDialogWidth();
        dialogHeight = (int) ((float) width / ratio);

        // Generate the bitmap for the note page.
        Bitmap bitmap = NoteViewHelp.help().toBitmap(bookId, page);

        pageView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_item));
        // The 2-pixel padding on every side keeps the image inset from the bg_item background.
        pageView.setPadding(2, 2, 2, 2);

        setContentView(pageView);

        GlideLoader.setBookCover(pageView, bitmap);

        setCanceledOnTouchOutside(true);
    }

    protected int getDialogGravity() {
        return Gravity.CENTER;
    }

    protected int getDialogWidth() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.dp_300);
    }

    protected int getDialogHeight() {
        return dialogHeight;
    }

    public void layoutParams(FrameLayout parent) {
        if (parent != null) {
            // The width is the first value of the holder's position pair, and with no pair the
            // frame wraps its content. The height fills the parent in both cases, and a null
            // parent is left alone.
            Pair<Integer, Integer> pos = ReaderViewHolder.INSTANCE.getPosition((byte) 0);
            parent.setLayoutParams(new FrameLayout.LayoutParams(
                    pos != null ? ((Number) pos.getFirst()).intValue() : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}

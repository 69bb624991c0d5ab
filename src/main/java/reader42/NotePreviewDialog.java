/*
 * Shows a note, rendered to a bitmap, in a centered dialog that has a fixed width and keeps the
 * note page's aspect ratio. The constructor renders the note text with NoteViewHelp using the page
 * config and sets the result on a NotePageView as the content. A touch outside cancels the dialog.
 */
package reader42;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.selmero.reader.dao.bean.NotePageConfig;
import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.ui.dialog.BaseDialog;
import com.selmero.reader.util.NoteViewHelp;
import com.raldario.reader.R;
import com.raldario.reader.view.NotePageView;

import reader12.ReaderUtils;
import kotlin.Pair;

public final class NotePreviewDialog extends BaseDialog {

    public final int dialogHeight;

    public final int getDialogGravity() {
        // 17 is Gravity.CENTER.
        return 17;
    }

    public final int getDialogHeight() {
        return this.dialogHeight;
    }

    public final int getDialogWidth() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.dp_300);
    }

    public final void layoutParams(FrameLayout frameLayout) {
        if (frameLayout != null) {
            Pair configValue = ReaderUtils.getCacheByType((byte) 0);
            // Width comes from the second value of the cached pair for type 0, or WRAP_CONTENT
            // (-2) when there is none; height is always MATCH_PARENT (-1).
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(configValue != null ? ((Number) configValue.getSecond()).intValue() : -2, -1));
        }
    }

    public NotePreviewDialog(Activity activity, String noteContent, NotePageConfig config) {
        super(activity);
        NotePageView notepage = new NotePageView(activity);
        float aspectRatio = ((float) config.getWidth()) / ((float) config.getHeight());
        // Height follows the page ratio: a 600 by 800 page gives a ratio of 0.75, so a 900 px wide
        // dialog is 1200 px tall.
        this.dialogHeight = (int) (((float) getDialogWidth()) / aspectRatio);
        Bitmap showBitmap = NoteViewHelp.getInstance().toBitmap(noteContent, config);
        notepage.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_item));
        notepage.setPadding(2, 2, 2, 2);
        setContentView((View) notepage);
        GlideLoader.setBookCover(notepage, showBitmap);
        setCanceledOnTouchOutside(true);
    }
}

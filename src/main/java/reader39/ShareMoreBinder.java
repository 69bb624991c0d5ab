/*
 * Supplies the label and icon for one entry of the share-or-more dialog and leaves every other
 * entry untouched. It reads the bookmark state from the shared PagerController, creating that
 * controller on first use.
 */
package reader39;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selmero.reader.callback.OnShareMoreCallback;
import com.selmero.reader.ui.dialog.ShareOrMoreDialog;
import com.selmero.reader.ui.widget.IconView;
import com.raldario.reader.R;
import com.raldario.reader.model.bean.PagerInfo;

import reader31.PagerController;

/**
 * Sets the icon and label of the bookmark item (index 11), depending on whether
 * the current page already has a bookmark.
 */
public final class ShareMoreBinder implements OnShareMoreCallback {

    @Override
    public void bindText(@NonNull ShareOrMoreDialog dialog, int index, @NonNull IconView iconView, @NonNull TextView textView) {
        // Any other index returns without setting the views.
        if (index != 11) return;

        // These add defaults are used whenever no bookmark is found, including when the controller
        // or its page info is null.
        String text = "添加书签";
        int icon = R.string.icon_function_bookmark_img_a;

        // Double-checked locking creates the shared controller lazily, so a first call here also
        // initialises it.
        if (PagerController.instance == null) {
            synchronized (PagerController.class) {
                if (PagerController.instance == null) {
                    PagerController.instance = new PagerController();
                }
            }
        }
        PagerController controller = PagerController.instance;
        if (controller != null) {
            // The decision rests on pagerInfoPrev; null page info keeps the add label.
            PagerInfo info = controller.pagerInfoPrev;
            if (info != null && info.exitBookmark()) {
                text = "删除书签";
                icon = R.string.icon_function_bookmark_img_m;
            }
        }

        // The icon is set from a string resource id, while the label is literal text.
        iconView.setText(icon);
        textView.setText(text);
    }
}

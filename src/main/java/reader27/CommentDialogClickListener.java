/*
 * Closes the dialog on any button click, ignoring the action type and the view; a null dialog is
 * skipped.
 */
package reader27;

import android.view.View;

import com.selmero.reader.callback.OnDialogClickListener;
import com.selmero.reader.ui.dialog.BaseDialog;

public final class CommentDialogClickListener implements OnDialogClickListener {
    public final void onClick(BaseDialog dialog, int actionType, View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

/*
 * Click callback for the reader's dialogs. It dismisses the dialog it is given and ignores the
 * position and view, and a null dialog does nothing.
 */
package reader26;

import android.view.View;

import com.selmero.reader.callback.OnDialogClickListener;
import com.selmero.reader.ui.dialog.BaseDialog;

import org.jetbrains.annotations.Nullable;

public final class DialogDismissListener implements OnDialogClickListener {
    DialogDismissListener() {
    }

    public void onClick(@Nullable BaseDialog dialog, int position, @Nullable View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

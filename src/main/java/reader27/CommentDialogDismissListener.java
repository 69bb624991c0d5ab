/*
 * Restarts the touch monitor's delayed check whenever the dialog is dismissed.
 */
package reader27;

import android.content.DialogInterface;

public final class CommentDialogDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialog) {
        TouchMonitor.getInstance().reschedule();
    }
}

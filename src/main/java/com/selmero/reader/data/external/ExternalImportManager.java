/*
 * One eagerly created singleton keeps a single ProgressDialog and updates its message on each
 * call.
 */
package com.selmero.reader.data.external;

import android.app.Activity;
import android.app.ProgressDialog;

/** The host's import of outside books: shows the import's progress. */
public class ExternalImportManager {
    private static final ExternalImportManager INSTANCE = new ExternalImportManager();
    private ProgressDialog dialog;

    public static ExternalImportManager getInstance() {
        return INSTANCE;
    }

    public void showProgressDialog(Activity activity, Object progress) {
        // A new dialog is made only on first use or for a different activity, so repeated calls
        // from one activity update the same dialog; String.valueOf turns a null progress into the
        // text null.
        if (dialog == null || dialog.getOwnerActivity() != activity) {
            dialog = new ProgressDialog(activity);
            dialog.setOwnerActivity(activity);
        }
        dialog.setMessage(String.valueOf(progress));
        dialog.show();
    }
}

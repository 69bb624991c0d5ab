/*
 * Forwards a dialog's dismissal to the presenter's note helper, passing the index fixed at
 * construction; the dialog argument itself is ignored.
 */
package reader39;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

public final class DismissListener implements DialogInterface.OnDismissListener {

    @NonNull
    public final ReaderPresenter2 owner;

    public final int index;

    public DismissListener(@NonNull ReaderPresenter2 owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onDismiss(DialogInterface p0) {
        // Throws if owner is null, before the note helper is reached.
        Intrinsics.checkNotNullParameter(owner, "this$0");
        owner.getNoteHelper().onMenuDismiss(index);
    }
}

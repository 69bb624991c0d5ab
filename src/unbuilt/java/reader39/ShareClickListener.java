/*
 * Forwards share dialog clicks to ReaderPresenter's menu handler and returns the handler's result
 * as the click outcome.
 */
package reader39;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selmero.reader.callback.OnShareDialogClickListener;
import com.selmero.reader.ui.dialog.BaseDialog;

import kotlin.jvm.internal.Intrinsics;

public final class ShareClickListener implements OnShareDialogClickListener {

    @NonNull
    public final ReaderPresenter owner;

    public ShareClickListener(@NonNull ReaderPresenter owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(@Nullable BaseDialog baseDialog, int index, @Nullable View view) {
        // A null dialog or view throws here, before the presenter is reached.
        Intrinsics.checkNotNull(baseDialog);
        Intrinsics.checkNotNull(view);
        return owner.onMenuClick(baseDialog, index, view);
    }
}

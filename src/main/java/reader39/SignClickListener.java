/*
 * Routes a click in a share dialog to the presenter's menu handler and returns the handler's
 * result as the click outcome.
 */
package reader39;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selmero.reader.callback.OnShareDialogClickListener;
import com.selmero.reader.dao.bean.Chapter_Sign;
import com.selmero.reader.ui.dialog.BaseDialog;

import kotlin.jvm.internal.Intrinsics;

public final class SignClickListener implements OnShareDialogClickListener {

    @NonNull
    public final ReaderPresenter2 owner;

    @NonNull
    public final Chapter_Sign sign;

    public SignClickListener(@NonNull ReaderPresenter2 owner, @NonNull Chapter_Sign sign) {
        this.owner = owner;
        this.sign = sign;
    }

    @Override
    public boolean onClick(@Nullable BaseDialog baseDialog, int index, @Nullable View view) {
        // Throws if the sign captured at construction is null; the sign is not otherwise used
        // here.
        Intrinsics.checkNotNullParameter(sign, "$info");
        // A null dialog or view throws a NullPointerException here, before the presenter is
        // called.
        Intrinsics.checkNotNull(baseDialog);
        Intrinsics.checkNotNull(view);
        return owner.onMenuClick(baseDialog, index, view);
    }
}

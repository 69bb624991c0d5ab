/*
 * Routes a dialog click to one of two presenter handlers chosen by kind and returns that handler's
 * result. Kind 0 sends the click to ReaderPagePresenter.onExitDialogClick, so for that kind the
 * owner must be a ReaderPagePresenter. Every other kind goes to
 * ReaderPresenter2.handleDialogClose.
 */
package reader39;

import android.view.View;

import com.selmero.reader.callback.OnDialogClickListener2;
import com.selmero.reader.ui.dialog.BaseDialog;

public final class DialogClickHandler implements OnDialogClickListener2 {
    public final int kind;
    public final ReaderPresenter2 owner;

    public DialogClickHandler(ReaderPresenter2 readerPresenter, int kind) {
        this.kind = kind;
        owner = readerPresenter;
    }

    @Override
    public final boolean onClick(BaseDialog baseDialog, int which, View view) {
        switch (kind) {
            case 0:
                return ReaderPagePresenter.onExitDialogClick((ReaderPagePresenter) owner, baseDialog, which);
            default:
                return ReaderPresenter2.handleDialogClose(owner, baseDialog, which);
        }
    }
}

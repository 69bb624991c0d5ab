/*
 * Dispatches menu and dialog clicks in the reader: one listener class serves several views, and
 * the id given at construction picks both the branch in onClick and the type the target is cast
 * to. The branches either report a result code to a callback, close a dialog and hand off to
 * another screen, or open book details through the menu helper's presenter.
 */
package reader10;

import android.content.DialogInterface;
import android.view.View;

import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.data.action.JsonObject;
import com.selmero.reader.global.rely.PluginRely;
import com.raldario.reader.model.bean.ReaderInfo;
import com.raldario.reader.view.BookDetailView;
import com.raldario.reader.view.ReaderMenuHelper;
import com.raldario.reader.view.SearchViewGroup;

import reader11.SelectDialogView;
import reader12.ReaderUtils;
import reader39.ReaderPresenter2;
import reader42.SearchDialog;
import kotlin.jvm.internal.Intrinsics;
import reader9.BottomMenuView;
import reader9.ResultCallback;
import reader9.TopBarView;

public final class MenuClickHandler implements View.OnClickListener {
    // selects which action onClick performs on the target
    public final int id;
    /**
     * Must have the type the id expects (0 BottomMenuView, 1 TopBarView, 2 SelectDialogView, 3
     * BookDetailView, 4 SearchDialog, anything else SearchViewGroup), or onClick throws
     * ClassCastException.
     */
    public final Object target;

    public MenuClickHandler(int i, Object obj) {
        this.id = i;
        this.target = obj;
    }

    /**
     * Closes the detail dialog if it has one, then opens book details only when the menu helper,
     * its presenter and the presenter's reader info are all non-null; otherwise nothing opens.
     */
    private final void openBookFromInfo(View view) {
        Object obj = this.target;
        DialogInterface dialogInterface = ((BookDetailView) obj).dialog;
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
        ReaderMenuHelper readerMenuHelper = ReaderMenuHelper.getInstance();
        if (readerMenuHelper != null) {
            ReaderPresenter2 readerPresenter = readerMenuHelper.readerPresenter;
            if (readerPresenter != null) {
                ReaderInfo iReaderInfo = readerPresenter.getReaderInfo();
                if (iReaderInfo != null) {
                    ReaderMenuHelper readerMenuHelper2 = ReaderMenuHelper.getInstance();
                    if (readerMenuHelper2 != null) {
                        ReaderPresenter2 readerPresenter2 = readerMenuHelper2.readerPresenter;
                        if (readerPresenter2 != null) {
                            readerPresenter2.openBookDetail(iReaderInfo.getBookId(), iReaderInfo.getBookVersion(), iReaderInfo.getBookName(), iReaderInfo.getBookType());
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                ResultCallback resultCallback = ((BottomMenuView) this.target).getListener();
                if (resultCallback != null) {
                    // Reports code 912 with success true and no data; the click event below is
                    // tracked even when no listener is set.
                    resultCallback.onResult(true, 912, null);
                }
                BuryingPointAPI.trackClick(new JsonObject().put("page", ReaderUtils.lastKey).put("chainId", ReaderUtils.lastValue).put("element", "startTTs"));
                return;
            case 1:
                Object obj = this.target;
                // Throws if the target is null, before the listener is read.
                Intrinsics.checkNotNullParameter((TopBarView) obj, "this$0");
                ResultCallback resultCallback2 = ((TopBarView) obj).getListener();
                if (resultCallback2 != null) {
                    PluginRely.isIReaderSmart();
                    resultCallback2.onResult(true, 900, null);
                }
                return;
            case 2:
                SelectDialogView selectDialogView = (SelectDialogView) this.target;
                // The dialog is hidden before the helper is told which fragment was selected.
                selectDialogView.hide();
                ReaderMenuHelper readerMenuHelper = ReaderMenuHelper.getInstance();
                if (readerMenuHelper != null) {
                    readerMenuHelper.onSelected(selectDialogView.fragmentId);
                }
                return;
            case 3:
                openBookFromInfo(view);
                return;
            case 4:
                SearchDialog searchDialog = (SearchDialog) this.target;
                Intrinsics.checkNotNullParameter(searchDialog, "this$0");
                // The dialog is dismissed before the jump, which carries the dialog's current
                // search word.
                searchDialog.dismiss();
                PluginRely.jump("", 106, searchDialog.word);
                return;
            default:
                // Every id outside 0 to 4 lands here, including negative ones.
                SearchViewGroup.handleClick((SearchViewGroup) this.target);
                return;
        }
    }
}

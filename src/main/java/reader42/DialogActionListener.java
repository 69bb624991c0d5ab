/*
 * Click listener for the side catalogue that dismisses the catalogue dialog and opens the detail
 * page of the book described by the captured ReaderInfo. The mode passed to the constructor
 * chooses between openBookDetail and an inline branch. Both run the same steps, so every mode
 * leads to the same result.
 */
package reader42;

import android.content.DialogInterface;
import android.view.View;

import com.raldario.reader.model.bean.ReaderInfo;
import com.raldario.reader.view.ReaderMenuHelper;
import com.raldario.reader.view.SideCatalogueView;

import reader39.ReaderPresenter2;

public final class DialogActionListener implements View.OnClickListener {
    /**
     * 0 routes through openBookDetail; any other value runs the default branch.
     */
    public final int mode;

    public final SideCatalogueView catalogueView;

    public final ReaderInfo readerInfo;

    public DialogActionListener(SideCatalogueView this_with, ReaderInfo readerInfo, int i) {
        this.mode = i;
        this.catalogueView = this_with;
        this.readerInfo = readerInfo;
    }

    private final void openBookDetail(View view) {
        SideCatalogueView this_with = this.catalogueView;
        ReaderInfo readerInfo = this.readerInfo;
        // The dialog is dismissed first; when ReaderMenuHelper or its presenter is missing, the
        // book detail is not opened, but the dialog stays dismissed.
        DialogInterface dialogInterface = this_with.getDialog();
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
        ReaderMenuHelper readerMenuHelper = ReaderMenuHelper.getInstance();
        if (readerMenuHelper != null) {
            ReaderPresenter2 readerPresenter = readerMenuHelper.readerPresenter;
            if (readerPresenter == null) {
                readerPresenter = null;
            }
            if (readerPresenter != null) {
                // Book id, version, name and type all come from the ReaderInfo captured at
                // construction, not from the clicked view.
                readerPresenter.openBookDetail(readerInfo.getBookId(), readerInfo.getBookVersion(), readerInfo.getBookName(), readerInfo.getBookType());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                openBookDetail(view);
                return;
            default:
                SideCatalogueView this_with = this.catalogueView;
                ReaderInfo readerInfo = this.readerInfo;
                DialogInterface dialogInterface = this_with.getDialog();
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
                ReaderMenuHelper readerMenuHelper = ReaderMenuHelper.getInstance();
                if (readerMenuHelper != null) {
                    ReaderPresenter2 readerPresenter = readerMenuHelper.readerPresenter;
                    if (readerPresenter == null) {
                        readerPresenter = null;
                    }
                    if (readerPresenter != null) {
                        readerPresenter.openBookDetail(readerInfo.getBookId(), readerInfo.getBookVersion(), readerInfo.getBookName(), readerInfo.getBookType());
                    }
                }
                return;
        }
    }
}

/*
 * Handles taps on a side catalogue row in one of two modes, chosen by which constructor is used.
 * Mode 0, from the holder-first constructor, opens the tapped chapter. It finds the matching
 * loaded chapter in the book's cached catalogue, dismisses the catalogue dialog and asks the
 * reader presenter to open it at the chapter's fragment id, or shows a toast when there is no
 * match. Mode 1, from the view-first constructor, expands or collapses the row's child chapters in
 * the catalogue's shared chapters list. It keeps the RecyclerView adapter in step with range
 * notifications and then calls syncToggleState.
 */
package reader42;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.Chapter;
import com.raldario.reader.R;
import com.raldario.reader.model.bean.ReaderInfo;
import com.raldario.reader.view.ReaderMenuHelper;
import com.raldario.reader.view.SideCatalogueView;

import java.util.ArrayList;
import java.util.List;

import reader16.BookCache;
import reader18.ChapterCatalogue;
import reader39.ReaderPresenter2;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class ChapterToggleListener implements View.OnClickListener {
    /**
     * 0 opens the chapter and any other value toggles its children; the value is fixed by which
     * constructor runs.
     */
    public final int mode;

    public final SideCatalogueView.SideItemHolder holder;

    public final SideCatalogueView catalogueView;

    public ChapterToggleListener(SideCatalogueView.SideItemHolder sideItemHolder, SideCatalogueView sideCatalogueView) {
        this.mode = 0;
        this.holder = sideItemHolder;
        this.catalogueView = sideCatalogueView;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0: {
                SideCatalogueView.SideItemHolder this_with = this.holder;
                SideCatalogueView this_with2 = this.catalogueView;
                // A row without a chapter ignores the tap.
                if (this_with.chapter != null) {
                    ChapterCatalogue chapterList = null;
                    BookCache bookCache2 = BookCache.getInstance();
                    if (bookCache2 != null) {
                        ReaderInfo info2 = this_with2.getInfo();
                        chapterList = bookCache2.getLayoutCache(0, info2 != null ? info2.getBookId() : null);
                    }
                    // Throws when BookCache has no instance or no layout cache for this book, so
                    // mode 0 needs the catalogue loaded before a tap.
                    Intrinsics.checkNotNull(chapterList);
                    Chapter chapter = this_with.chapter;
                    Intrinsics.checkNotNull(chapter);
                    // The holder's chapter is mapped to the catalogue's loaded chapter, which is
                    // the one the presenter opens.
                    Chapter chapter2 = chapterList.findLoadedChapter(chapter);
                    // loadState serves as a found flag: it stays Unit when a loaded chapter exists
                    // and is set to null otherwise, which selects the toast below.
                    Unit loadState = Unit.INSTANCE;
                    if (chapter2 != null) {
                        // The dialog is dismissed before the chapter opens, and only when a match
                        // was found.
                        DialogInterface dialog = this_with2.getDialog();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ReaderMenuHelper menuHelper = ReaderMenuHelper.getInstance();
                        Intrinsics.checkNotNull(menuHelper);
                        Chapter chapter3 = this_with.chapter;
                        Intrinsics.checkNotNull(chapter3);
                        String fragmentId = chapter3.getFragmentId();
                        ReaderPresenter2 readerPresenter = menuHelper.readerPresenter;
                        if (readerPresenter != null) {
                            readerPresenter.openChapterWithLabel(chapter2, fragmentId);
                        }
                    } else {
                        loadState = null;
                    }
                    if (loadState == null) {
                        PluginRely.showToast("\u6ca1\u627e\u5230\u7ae0\u8282");
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                SideCatalogueView this_with3 = this.catalogueView;
                SideCatalogueView.SideItemHolder this_with4 = this.holder;
                Intrinsics.checkNotNullParameter(this_with4, "this$1");
                ArrayList chapters = this_with3.getChapters();
                Chapter chapter4 = this_with4.chapter;
                Intrinsics.checkNotNullParameter(chapters, "<this>");
                // Position of the tapped chapter in the flat list; while it is expanded, its
                // children occupy the positions right after it.
                int index = chapters.indexOf(chapter4);
                Chapter chapter5 = this_with4.chapter;
                Integer valueOf = chapter5 != null ? chapter5.getShowState() : null;
                int removed = 0;
                // Show state 0 means the children are currently in the list, so this branch
                // collapses them. For a chapter at index 3 with 4 children, remove(4) runs four
                // times and drops positions 4 to 7, and the adapter is told that 4 items were
                // removed at position 4.
                if (valueOf != null && valueOf.intValue() == 0) {
                    ((TextView) this_with4.getShowIconView()).setText(this_with3.getResources().getString(R.string.icon_arrow_right));
                    int i = index + 1;
                    Chapter chapter6 = this_with4.chapter;
                    Intrinsics.checkNotNull(chapter6);
                    int size = chapter6.getChildren().size();
                    while (removed < size) {
                        chapters.remove(i);
                        removed++;
                    }
                    Chapter chapter7 = this_with4.chapter;
                    if (chapter7 != null) {
                        // State 1 marks the chapter collapsed, so the next tap takes the expand
                        // branch.
                        chapter7.setShowState(1);
                    }
                    RecyclerView.Adapter adapter = this_with3.recycleViewOf().getAdapter();
                    if (adapter != null) {
                        Chapter chapter8 = this_with4.chapter;
                        Intrinsics.checkNotNull(chapter8);
                        adapter.notifyItemRangeRemoved(i, chapter8.getChildren().size());
                    }
                } else if (valueOf != null && valueOf.intValue() == 1) {
                    ((TextView) this_with4.getShowIconView()).setText(this_with3.getResources().getString(R.string.icon_arrow_down));
                    // Show state 1 means collapsed: the children are inserted right after the
                    // chapter, or appended when the chapter is the last row, and the adapter is
                    // told that many items were inserted at index + 1.
                    if (index < chapters.size() - 1) {
                        Chapter chapter9 = this_with4.chapter;
                        Intrinsics.checkNotNull(chapter9);
                        List children = chapter9.getChildren();
                        Intrinsics.checkNotNullExpressionValue(children, "getChildren(...)");
                        chapters.addAll(index + 1, children);
                    } else {
                        Chapter chapter10 = this_with4.chapter;
                        Intrinsics.checkNotNull(chapter10);
                        List children2 = chapter10.getChildren();
                        Intrinsics.checkNotNullExpressionValue(children2, "getChildren(...)");
                        chapters.addAll(children2);
                    }
                    Chapter chapter11 = this_with4.chapter;
                    if (chapter11 != null) {
                        // State 0 marks the chapter expanded again.
                        chapter11.setShowState(0);
                    }
                    RecyclerView.Adapter adapter2 = this_with3.recycleViewOf().getAdapter();
                    if (adapter2 != null) {
                        Chapter chapter12 = this_with4.chapter;
                        Intrinsics.checkNotNull(chapter12);
                        adapter2.notifyItemRangeInserted(index + 1, chapter12.getChildren().size());
                    }
                }
                // Runs on every tap in this mode, including for a chapter whose show state is
                // neither 0 nor 1, in which case no list changes.
                this_with3.syncToggleState();
                return;
            }
        }
    }

    public ChapterToggleListener(SideCatalogueView this_with, SideCatalogueView.SideItemHolder sideItemHolder) {
        this.mode = 1;
        this.catalogueView = this_with;
        this.holder = sideItemHolder;
    }
}

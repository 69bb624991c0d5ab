/*
 * Kotlin zero-argument function whose behavior depends on the mode passed to the constructor. Mode
 * 0 loads the book's chapter catalogue from BookCache for the side catalogue panel and resets each
 * chapter's selection and state flags. It then marks the current chapter and its position, posts
 * the finished lists to the UI thread and refreshes the panel. Every other mode looks up one of
 * the panel's child views by id and returns it, so one class serves both as the loader and as a
 * set of view getters.
 */
package reader42;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.selmero.reader.ui.widget.XBookView;
import com.raldario.reader.R;
import com.raldario.reader.model.bean.ReaderInfo;
import com.raldario.reader.view.SideCatalogueView;

import java.util.ArrayList;
import java.util.List;

import reader16.BookCache;
import reader18.ChapterCatalogue;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class ReaderLoadTask extends Lambda implements Function0 {
    /**
     * 0 runs the catalogue load and returns Unit; 1 through 16 and any other value return a view
     * from the panel.
     */
    public final int mode;
    public final SideCatalogueView panel;

    public ReaderLoadTask(SideCatalogueView sideCatalogueView, int i) {
        super(0);
        this.mode = i;
        this.panel = sideCatalogueView;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                SideCatalogueView this_with = this.panel;
                BookCache bookCache = BookCache.getInstance();
                List<Chapter> list;
                if (bookCache != null) {
                    ReaderInfo info = this_with.getInfo();
                    ChapterCatalogue chapterList = bookCache.getLayoutCache(0, info != null ? info.getBookId() : null);
                    if (chapterList != null) {
                        // By default the table of contents is used.
                        list = chapterList.toc;
                    } else {
                        list = null;
                    }
                } else {
                    list = null;
                }
                // An image-style catalogue lists its chapters instead of the table of contents; if
                // the cache is gone by this point, the list becomes null and the empty case below
                // is taken.
                if (this_with.getImageToc()) {
                    BookCache bookCache2 = BookCache.getInstance();
                    if (bookCache2 != null) {
                        ReaderInfo info = this_with.getInfo();
                        ChapterCatalogue chapterList = bookCache2.getLayoutCache(0, info != null ? info.getBookId() : null);
                        if (chapterList != null) {
                            list = chapterList.chapters;
                        } else {
                            list = null;
                        }
                    } else {
                        list = null;
                    }
                }
                // An empty or missing list posts ViewRunnable mode 0; any other result posts the
                // filled lists and a refresh of the chapter list.
                if (list == null || list.isEmpty()) {
                    PluginRely.runOnUiThread(new ViewRunnable(this_with, 0));
                } else if (this_with.getImageToc()) {
                    // The pages are marked here and handed to the UI thread, which reads them.
                    ArrayList<Chapter> pages = new ArrayList<>(list);
                    // indexOf uses Chapter.equals and gives -1 when the current chapter is absent,
                    // which leaves every page unselected and the position unchanged.
                    int selected = pages.indexOf(this_with.getChapter());
                    for (int p = 0; p < pages.size(); p++) {
                        pages.get(p).setSelected(p == selected);
                    }
                    if (selected >= 0) {
                        this_with.setPosition(selected);
                    }
                    PluginRely.runOnUiThread(() -> {
                        this_with.getChapters().clear();
                        this_with.getChapters().addAll(pages);
                        this_with.refreshChapterList();
                    });
                } else {
                    ArrayList arrayList2 = new ArrayList();
                    arrayList2.addAll(list);
                    BookCache bookCache3 = BookCache.getInstance();
                    ChapterCatalogue cache;
                    if (bookCache3 != null) {
                        ReaderInfo info = this_with.getInfo();
                        cache = bookCache3.getLayoutCache(0, info != null ? info.getBookId() : null);
                    } else {
                        cache = null;
                    }
                    // Throws if the layout cache disappears between the two lookups, so this
                    // branch needs the cache to stay present throughout.
                    Intrinsics.checkNotNull(cache);
                    // The lists are built here and handed to the UI thread, which reads them.
                    ArrayList<Chapter> chapters = new ArrayList<>();
                    ArrayList<Chapter> expendChapters = new ArrayList<>();
                    ArrayList<Chapter> collapseChapters = new ArrayList<>();
                    int i = 0;
                    int i2 = 0;
                    for (Object next : arrayList2) {
                        // Index counter with the overflow guard of an indexed loop; it throws if
                        // the count wraps past Integer.MAX_VALUE.
                        int i4 = i + 1;
                        if (i < 0) {
                            throw new ArithmeticException("Index overflow has happened.");
                        }
                        Chapter chapter = (Chapter) next;
                        // Top-level chapters start unselected, with state 0 and show state 0, the
                        // value the toggle listener reads as expanded.
                        chapter.setSelected(false);
                        chapter.setState(0);
                        chapter.setShowState(0);
                        chapters.add(chapter);
                        expendChapters.add(chapter);
                        collapseChapters.add(chapter);
                        // i2 becomes 1 at the first chapter, and only when online, whose cache
                        // index reaches windowSize, and it never resets. That chapter and every
                        // one after it get state 1. With windowSize 5, entries at cache indexes 0
                        // to 4 keep state 0, while the one at index 5 and every entry after it get
                        // 1; offline, every chapter keeps 0.
                        if (!cache.offline && i2 == 0) {
                            int index;
                            // Non-image catalogues map the chapter to its loaded copy and take
                            // that copy's position in the cache; image catalogues use the
                            // top-level loop position.
                            if (!this_with.getImageToc()) {
                                Chapter findLoadedChapter = cache.findLoadedChapter(chapter);
                                index = cache.indexOfChapter(findLoadedChapter != null ? findLoadedChapter.getId() : null);
                            } else {
                                index = i;
                            }
                            if (index >= cache.windowSize) {
                                i2 = 1;
                            }
                        }
                        chapter.setState(i2);
                        // Children are added after their parent with selection cleared and the
                        // same state rule applied, but their show state is left as it was.
                        Iterable children = chapter.getChildren();
                        if (children != null) {
                            int i5 = 0;
                            for (Object child : children) {
                                int i6 = i5 + 1;
                                if (i5 < 0) {
                                    throw new ArithmeticException("Index overflow has happened.");
                                }
                                Chapter chapter2 = (Chapter) child;
                                chapter2.setSelected(false);
                                chapters.add(chapter2);
                                collapseChapters.add(chapter2);
                                if (!cache.offline && i2 == 0) {
                                    int index;
                                    if (!this_with.getImageToc()) {
                                        Chapter findLoadedChapter2 = cache.findLoadedChapter(chapter2);
                                        index = cache.indexOfChapter(findLoadedChapter2 != null ? findLoadedChapter2.getId() : null);
                                    } else {
                                        index = i;
                                    }
                                    if (index >= cache.windowSize) {
                                        i2 = 1;
                                    }
                                }
                                chapter2.setState(i2);
                                i5 = i6;
                            }
                        }
                        i = i4;
                    }
                    int i7 = 0;
                    int selectedFound = 0;
                    // Only the first entry equal to the current chapter is selected, and its index
                    // in the combined list becomes the panel position; any later equal entry is
                    // deselected. With no current chapter, nothing is selected.
                    for (Object next : chapters) {
                        int i8 = i7 + 1;
                        if (i7 < 0) {
                            throw new ArithmeticException("Index overflow has happened.");
                        }
                        Chapter chapter3 = (Chapter) next;
                        Chapter selectedChapter = this_with.getChapter();
                        if (selectedChapter != null && selectedChapter.equals(chapter3) && selectedFound == 0) {
                            chapter3.setSelected(true);
                            this_with.setPosition(i7);
                            selectedFound = 1;
                        } else {
                            chapter3.setSelected(false);
                        }
                        i7 = i8;
                    }
                    // The panel's three lists are replaced, not merged, before the refresh.
                    PluginRely.runOnUiThread(() -> {
                        this_with.getChapters().clear();
                        this_with.getChapters().addAll(chapters);
                        this_with.getExpendChapters().clear();
                        this_with.getExpendChapters().addAll(expendChapters);
                        this_with.getCollapseChapters().clear();
                        this_with.getCollapseChapters().addAll(collapseChapters);
                        this_with.refreshChapterList();
                    });
                }
                return Unit.INSTANCE;
            }
            case 1:
                // Each call searches the panel's view tree again with findViewById; these modes
                // never cache the result.
                return (TextView) this.panel.findViewById(R.id.book_author);
            case 2:
                return (TextView) this.panel.findViewById(R.id.book_bottom);
            case 3:
                return this.panel.findViewById(R.id.book_bottom_button);
            case 4:
                return (TextView) this.panel.findViewById(R.id.book_chapters);
            case 5:
                return (TextView) this.panel.findViewById(R.id.book_chapters_state);
            case 6:
                return (XBookView) this.panel.findViewById(R.id.book_cove);
            case 7:
                return (TextView) this.panel.findViewById(R.id.book_name);
            case 8:
                return (LinearLayout) this.panel.findViewById(R.id.book_txt);
            case 9:
                return (EmptyViewGroup) this.panel.findViewById(R.id.empty_view);
            case 10:
                return (LinearLayout) this.panel.findViewById(R.id.reader_time_root);
            case 11:
                return (RecyclerView) this.panel.findViewById(R.id.recycleView);
            case 12:
                return (TextView) this.panel.findViewById(R.id.time_tv_h_num);
            case 13:
                return (TextView) this.panel.findViewById(R.id.time_tv_h_txt);
            case 14:
                return (TextView) this.panel.findViewById(R.id.time_tv_m_num);
            case 15:
                return (TextView) this.panel.findViewById(R.id.time_tv_m_txt);
            case 16:
                return (TextView) this.panel.findViewById(R.id.time_tv_title);
            default:
                // Any mode above 16, or a negative one, returns the view_line view.
                return this.panel.findViewById(R.id.view_line);
        }
    }
}

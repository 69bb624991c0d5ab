/*
 * Keeps the reader's current chapter in step with the chapter pager. On each page selection it
 * looks up the chapter at that index in the viewer's image adapter and stores it in the shared
 * reader info.
 */
package reader30;

import androidx.viewpager.widget.ViewPager;

import com.selmero.reader.model.bean.Chapter;
import com.raldario.reader.model.bean.ReaderInfo;

import kotlin.jvm.internal.Intrinsics;

public final class ChapterSelectListener implements ViewPager.OnPageChangeListener {
    public final ReaderInfo readerInfo;
    public final ChapterImageViewer adapters;

    public ChapterSelectListener(ReaderInfo readerInfo, ChapterImageViewer ViewPagerAdapter) {
        this.readerInfo = readerInfo;
        this.adapters = ViewPagerAdapter;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        ChapterImageViewer.ImageAdapter imgAdapter = adapters.imgAdapter;
        // Throws UninitializedPropertyAccessException when the viewer's adapter was never set, so
        // the throw null after it is never reached.
        if (imgAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("imgAdapter");
            throw null;
        }
        Chapter obj = (Chapter) imgAdapter.items.get(i);
        readerInfo.setChapter(obj);
    }
}

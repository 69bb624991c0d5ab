/*
 * Holds the fixed handler chains read by ChapterRequestDispatcher, two info, three content and
 * four receipt handlers, built once in the static initializer in that order, and clampIndex, which
 * turns a call count into a list position. The instance field serves as the monitor the dispatcher
 * holds while reading the lists.
 */
package reader19;

import java.util.ArrayList;
import java.util.List;

import reader23.LocalChapterLoader;
import reader21.ChapterSignSync;
import reader21.LocalChapterFetcher;
import reader21.NetChapterFetcher;

import reader23.ChapterInfoLoader;
import reader24.LocalChapterResolver;

import reader24.ChapterParser;
import reader24.ChapterCursorLocator;
import reader24.ChapterViewLayouter;

public final class HandlerRegistry {
    public static final HandlerRegistry instance = new HandlerRegistry();

    public static final ArrayList chapterHandlers;

    public static final ArrayList contentHandlers;

    public static final ArrayList receiptHandlers;

    static {
        chapterHandlers = new ArrayList();
        chapterHandlers.add(new LocalChapterLoader());
        chapterHandlers.add(new ChapterInfoLoader());

        contentHandlers = new ArrayList();
        contentHandlers.add(new ChapterSignSync());
        contentHandlers.add(new LocalChapterFetcher());
        contentHandlers.add(new NetChapterFetcher());

        receiptHandlers = new ArrayList();
        receiptHandlers.add(new LocalChapterResolver());
        receiptHandlers.add(new ChapterParser());
        receiptHandlers.add(new ChapterViewLayouter());
        receiptHandlers.add(new ChapterCursorLocator());
    }

    /**
     * Negative indexes give 0 and indexes past the end give the last position: with four entries,
     * 7 gives 3. An empty list gives -1.
     */
    public static int clampIndex(int index, List list) {
        if (index < 0) {
            return 0;
        }
        return index > list.size() - 1 ? list.size() - 1 : index;
    }
}

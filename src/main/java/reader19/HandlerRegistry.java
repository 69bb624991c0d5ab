package reader19;

import java.util.ArrayList;
import java.util.List;

import reader23.LocalChapterLoader;
import reader21.LocalSignResolver;
import reader21.RemoteChapterLoader;

import reader23.ChapterMetaFetcher;
import reader24.LocalChapterResolver;

import reader24.ChapterDocumentProcessor;
import reader24.ChapterIndexer;
import reader24.ChapterLayoutBuilder;
import reader24.ContentPageLoader;

public final class HandlerRegistry {
    public static final HandlerRegistry instance = new HandlerRegistry();

    public static final ArrayList chapterHandlers;

    public static final ArrayList contentHandlers;

    public static final ArrayList receiptHandlers;

    static {
        chapterHandlers = new ArrayList();
        chapterHandlers.add(new LocalChapterResolver());
        chapterHandlers.add(new ChapterMetaFetcher());

        contentHandlers = new ArrayList();
        contentHandlers.add(new LocalSignResolver());
        contentHandlers.add(new LocalChapterLoader());
        contentHandlers.add(new RemoteChapterLoader());

        receiptHandlers = new ArrayList();
        receiptHandlers.add(new ContentPageLoader());
        receiptHandlers.add(new ChapterDocumentProcessor());
        receiptHandlers.add(new ChapterLayoutBuilder());
        receiptHandlers.add(new ChapterIndexer());
    }

    /**
     * Keeps the index inside the list: a negative index gives 0, and a large one gives the last
     * position, so a list of 3 maps 5 to 2. On an empty list this returns -1.
     */
    public static int clampIndex(int index, List list) {
        if (index < 0) {
            return 0;
        }
        return index > list.size() - 1 ? list.size() - 1 : index;
    }
}

/*
 * Holds three fixed, ordered handler chains (fetch, content and cache stages) that a chain
 * dispatcher walks one step at a time. The lists are filled once in the static block. Each
 * accessor locks the shared instance, clamps the requested step to the list bounds and returns
 * that handler, so asking for a step past the end keeps returning the last handler of that chain.
 */
package reader18;

import java.util.ArrayList;
import java.util.List;

import reader19.ChapterCacheHandler;
import reader19.ChapterFetchHandler;
import reader19.ChapterHandler;
import reader20.LocalChapterHandler;
import reader20.NetworkChapterHandler;
import reader20.NoteSyncHandler;
import reader22.LocalChapterSource;
import reader22.NetworkChapterSource;
import reader23.CacheCheckHandler;
import reader23.ChapterParseHandler;
import reader23.CursorPositionHandler;
import reader23.ViewReceiptHandler;

public final class ChapterHandlerRegistry {
    public static final ChapterHandlerRegistry instance;
    private static final List<ChapterFetchHandler> infoHandlers;
    private static final List<ChapterHandler> contentHandlers;
    private static final List<ChapterCacheHandler> receiptHandlers;

    private ChapterHandlerRegistry() {
    }

    // Keeps the index inside the list's bounds
    private final int clampIndex(int index, List<?> list) {
        // Example with the three content handlers: -1 gives 0, 1 stays 1, and 5 gives size - 1 =
        // 2. The static block fills every list, so the clamped value always lands on an entry.
        if (index < 0) {
            return 0;
        }
        return index > list.size() - 1 ? list.size() - 1 : index;
    }

    /**
     * Step 0 gives NoteSyncHandler, step 1 LocalChapterHandler, and any step from 2 up
     * NetworkChapterHandler.
     */
    public static final ChapterHandler contentHandler(int index) {
        ChapterHandler chapterHandler;
        synchronized (instance) {
            List<ChapterHandler> list = contentHandlers;
            chapterHandler = list.get(instance.clampIndex(index, list));
        }
        return chapterHandler;
    }

    public static final ChapterFetchHandler infoHandler(int index) {
        ChapterFetchHandler chapterFetchHandler;
        synchronized (instance) {
            List<ChapterFetchHandler> list = infoHandlers;
            chapterFetchHandler = list.get(instance.clampIndex(index, list));
        }
        return chapterFetchHandler;
    }

    /**
     * There are four cache-stage handlers, so every step of 3 or more resolves to
     * CursorPositionHandler.
     */
    public static final ChapterCacheHandler receiptHandler(int index) {
        ChapterCacheHandler chapterCacheHandler;
        synchronized (instance) {
            List<ChapterCacheHandler> list = receiptHandlers;
            chapterCacheHandler = list.get(instance.clampIndex(index, list));
        }
        return chapterCacheHandler;
    }

    static {
        ChapterHandlerRegistry chapterHandlerRegistry = new ChapterHandlerRegistry();
        instance = chapterHandlerRegistry;
        List<ChapterFetchHandler> infoList = new ArrayList<>();
        infoHandlers = infoList;
        List<ChapterHandler> contentList = new ArrayList<>();
        contentHandlers = contentList;
        List<ChapterCacheHandler> receiptList = new ArrayList<>();
        receiptHandlers = receiptList;
        // Insertion order here is the chain order the accessors index into, so reordering these
        // adds changes which handler runs at each step.
        infoList.add(new LocalChapterSource());
        infoList.add(new NetworkChapterSource());
        contentList.add(new NoteSyncHandler());
        contentList.add(new LocalChapterHandler());
        contentList.add(new NetworkChapterHandler());
        receiptList.add(new CacheCheckHandler());
        receiptList.add(new ChapterParseHandler());
        receiptList.add(new ViewReceiptHandler());
        receiptList.add(new CursorPositionHandler());
    }
}

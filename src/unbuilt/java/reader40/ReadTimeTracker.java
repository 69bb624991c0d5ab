/*
 * Singleton that forwards reading-time events to the shared ReaderTimeUtils instance, adding only
 * non-null checks on the three book strings in startSession. It holds no state, so it enforces no
 * order among start, read, end and send.
 */
package reader40;

import com.selmero.reader.util.ReaderTimeUtils;

import kotlin.jvm.internal.Intrinsics;

public final class ReadTimeTracker {

    public static final ReadTimeTracker INSTANCE = new ReadTimeTracker();

    private ReadTimeTracker() {
    }

    public final void endSession() {
        ReaderTimeUtils.getInstance().end();
    }

    public final void recordRead() {
        ReaderTimeUtils.getInstance().read();
    }

    /**
     * bookIndex and extra are passed on unchecked.
     */
    public final void startSession(String bookId, String bookVersion, String bookType, int bookIndex, String extra) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(bookVersion, "bookVersion");
        Intrinsics.checkNotNullParameter(bookType, "bookType");
        ReaderTimeUtils.getInstance().start(bookId, bookVersion, bookType, bookIndex, extra);
    }

    public final void sendStatistics() {
        ReaderTimeUtils.getInstance().send();
    }
}

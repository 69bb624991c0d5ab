/*
 * Accumulates the milliseconds between page turns for one book at a time, and adds whole seconds
 * to a persistent per-book total on send. start must come first, because read and send do nothing
 * without a book.
 */
package com.selmero.reader.util;

import com.selmero.reader.data.SmallDataManager;

/**
 * Counts the time spent reading a book: from start, each read (a page turn) adds the time since
 * the last one, unless the reader was idle for more than five minutes; send keeps the book's
 * total (SmallDataManager "read_time_&lt;bookId&gt;", in seconds).
 */
public class ReaderTimeUtils {
    private static final long IDLE_MS = 5 * 60 * 1000L;
    private static ReaderTimeUtils instance;
    private String bookId;
    private long lastMark;
    private long pendingMs;

    public static synchronized ReaderTimeUtils getInstance() {
        if (instance == null) instance = new ReaderTimeUtils();
        return instance;
    }

    public synchronized void start(String bookId, String bookVersion, String bookType, int bookSource, String chainId) {
        // Switching to another book first sends the old book's time under the old book's key.
        if (this.bookId != null && !this.bookId.equals(bookId)) send();
        this.bookId = bookId;
        lastMark = System.currentTimeMillis();
    }

    public synchronized void read() {
        if (bookId == null) return;
        long now = System.currentTimeMillis();
        long spent = now - lastMark;
        // A gap over five minutes is dropped, not capped: turns at 0, 30 s and 7 min add only 30
        // s.
        if (spent > 0 && spent <= IDLE_MS) pendingMs += spent;
        lastMark = now;
    }

    public synchronized void send() {
        if (bookId == null || pendingMs < 1000) return;
        String key = "read_time_" + bookId;
        SmallDataManager data = SmallDataManager.getInstance();
        // Only whole seconds are stored and the rest is kept: 2,500 ms adds 2 and leaves 500 for
        // the next send.
        data.setLong(key, data.getLong(key) + pendingMs / 1000);
        Logger.I("ReaderTime", bookId + " +" + pendingMs / 1000 + "s");
        pendingMs %= 1000;
    }
}

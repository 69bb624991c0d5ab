/*
 * Holds one fixed pool of four daemon threads, all named "host-pool", that callers share for
 * background jobs.
 */
package com.selmero.reader.global.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The host's worker threads for background jobs. */
public class ThreadPool {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "host-pool");
        // Daemon threads do not keep the process alive on their own; jobs beyond the fourth wait
        // in the pool's queue.
        t.setDaemon(true);
        return t;
    });

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}

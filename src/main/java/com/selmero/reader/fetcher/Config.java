/*
 * Static answers for the reader's settings: one value read from the current tenant, one fixed
 * value, and one call whose callback always hears a failure.
 */
package com.selmero.reader.fetcher;

import com.selmero.reader.callback.OnFetchFinishCallback;
import com.selmero.reader.dao.UserDataManager;

/** The reader's settings from the host: default note visibility, default page turn, resource config. */
public class Config {
    /** The tenant's visibility of a new note (1 public, 2 friends, 3 private). */
    public static int queryTenantVisible() {
        return UserDataManager.getInstance().getCurrentTenant().getNoteVisible();
    }

    /** The default page turn mode (r24.PageModes: 0 none, 1 cover, 2 scroll, 3 curl). */
    public static int getDefaultAni() {
        // Always 1, the cover mode, whatever the user or the book.
        return 1;
    }

    /**
     * Refreshes a book's resource config (the keys of protected content). This host holds no
     * such config and makes none: the callback, if any, hears a failure and the protected-content
     * check keeps refusing.
     */
    public static void requestResConfig(boolean refresh, String bookId, String bookVersion, OnFetchFinishCallback<String> callback) {
        // A null callback makes this call do nothing; otherwise onFetchFail gets code -1 at once,
        // on the calling thread.
        if (callback != null) callback.onFetchFail(-1, "无资源配置");
    }
}

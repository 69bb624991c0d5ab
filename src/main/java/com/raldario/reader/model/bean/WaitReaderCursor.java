package com.raldario.reader.model.bean;

import reader12.ToggleCallback;

/**
 * A ReaderCursor that also holds one ToggleCallback, which can be replaced at any time.
 */
public final class WaitReaderCursor extends ReaderCursor {
    /**
     * Stays null until setListener is called, so getListener may return null.
     */
    private ToggleCallback listener;

    public final ToggleCallback getListener() {
        return this.listener;
    }

    public final void setListener(ToggleCallback toggleCallback) {
        this.listener = toggleCallback;
    }
}

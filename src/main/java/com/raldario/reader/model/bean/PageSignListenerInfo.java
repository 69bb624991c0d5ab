/*
 * Stores an EventCallback listener with a note id, a direction and a finish flag; nothing here
 * calls the listener, it is only kept and returned.
 */
package com.raldario.reader.model.bean;

import reader12.EventCallback;

public final class PageSignListenerInfo {
    /**
     * Starts at 2 rather than the int default 0, so a new instance reports 2 until setDirection is
     * called.
     */
    private int direction = 2;
    private boolean finish;
    private EventCallback listener;
    private long noteId;

    public final int getDirection() {
        return this.direction;
    }

    public final boolean getFinish() {
        return this.finish;
    }

    public final EventCallback getListener() {
        return this.listener;
    }

    public final long getNoteId() {
        return this.noteId;
    }

    public final void setDirection(int direction) {
        this.direction = direction;
    }

    public static void getDirection$annotations() {
    }

    public final void setFinish(boolean finish) {
        this.finish = finish;
    }

    public final void setListener(EventCallback listener) {
        this.listener = listener;
    }

    public final void setNoteId(long noteId) {
        this.noteId = noteId;
    }
}

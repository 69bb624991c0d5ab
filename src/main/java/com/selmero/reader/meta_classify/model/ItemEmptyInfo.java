/*
 * An immutable pair of a type code and a message, both public and final, so callers read the
 * fields directly and never change them.
 */
package com.selmero.reader.meta_classify.model;

/** A list row standing for no data (type 0) or an error (type 1), with its message. */
public class ItemEmptyInfo {
    public final int type;
    public final String msg;

    public ItemEmptyInfo(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }
}

/*
 * A single callback carrying three float measures and the tag of the item they describe.
 */
package com.selmero.reader.interfaces;

/** Progress of a task on an item (tag): done so far, the current step and the total (0 = failed). */
public interface OnProgressListener<T> {
    void progress(float progress, float current, float total, T tag);
}

/*
 * Keeps the newest items, up to a capacity, in a linked list.
 */
package com.selmero.reader.util;

import java.util.LinkedList;
import java.util.List;

/**
 * A queue of at most capacity items, newest first; enqueueing past the capacity drops the
 * oldest. toList gives the queue's own list, so changing it changes the queue.
 */
public class FixedLengthFIFOUsingDeque<T> {
    private final int capacity;
    private final LinkedList<T> items = new LinkedList<>();

    public FixedLengthFIFOUsingDeque(int capacity) {
        this.capacity = capacity;
    }

    public void enqueue(T item) {
        // Adds at the head and trims from the tail. With capacity 3, enqueueing a, b, c, d leaves
        // [d, c, b]; capacity 0 keeps nothing.
        items.addFirst(item);
        while (items.size() > capacity) items.removeLast();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public List<T> toList() {
        return items;
    }
}

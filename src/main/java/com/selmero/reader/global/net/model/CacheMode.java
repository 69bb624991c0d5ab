/*
 * Has one constant, so code that switches on a cache mode has no other case to handle.
 */
package com.selmero.reader.global.net.model;

/** Where a fetch may answer from; the host keeps no cache, so every mode goes to the network. */
public enum CacheMode {
    NET_ONLY
}

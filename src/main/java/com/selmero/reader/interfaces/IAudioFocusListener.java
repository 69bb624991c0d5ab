/*
 * Declares four argument-less callbacks, one for each outcome or change of an audio-focus request.
 */
package com.selmero.reader.interfaces;

/** The answers to an audio-focus request: granted, refused, lost for a while, given back. */
public interface IAudioFocusListener {
    void allow();

    void refuse();

    void pause();

    void player();
}

/*
 * Keeps one shared slot for the current IReadVoicedControl: registering a control replaces the
 * previous one, and getControl returns null until a control is registered.
 */
package com.selmero.reader.main.update;

import com.selmero.reader.interfaces.IReadVoicedControl;

/** Holds the read-aloud player that the host's player controls drive. */
public class ReadVoicedManager {
    private static ReadVoicedManager instance;
    private IReadVoicedControl control;

    public static synchronized ReadVoicedManager getInstance() {
        if (instance == null) instance = new ReadVoicedManager();
        return instance;
    }

    public void registerControl(IReadVoicedControl control) {
        this.control = control;
    }

    public IReadVoicedControl getControl() {
        return control;
    }
}

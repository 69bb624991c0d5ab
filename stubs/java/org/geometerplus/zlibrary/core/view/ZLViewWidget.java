// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.core.view;

/** The host's reading widget: the engine asks it to repaint after a change (selection, highlights). */
public interface ZLViewWidget {
    boolean isShown();

    void repaint();
}

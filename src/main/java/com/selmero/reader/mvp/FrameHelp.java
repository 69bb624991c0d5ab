/*
 * An empty FrameLayout layer whose three page hooks have empty bodies, so unRegister, ignoreCreate
 * and onResume change nothing. The layer is shown or hidden only through ordinary View visibility.
 */
package com.selmero.reader.mvp;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

/**
 * The host's help/banner overlay above the pages (BaseActivity.frameHelp). The host's banner
 * service is not part of this program, so registering a page with it does nothing here; the
 * overlay itself is an empty layer that pages show or hide.
 */
public class FrameHelp extends FrameLayout {
    public FrameHelp(Context context) {
        super(context);
    }

    /** A page stops taking part in the banner service; keep tells it to keep the banner state. */
    public void unRegister(boolean keep) {
    }

    /** A page that builds its own views asks the banner service not to add one on create. */
    public void ignoreCreate(Activity activity) {
    }

    /** The page came to the front; refresh tells the banner service to reload its content. */
    public void onResume(boolean refresh) {
    }
}

// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.core.application;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;

/** The application object: one instance (the last one made), its repaint hook and timer tasks. */
public abstract class ZLApplication {
    private static volatile FBReaderApp ourInstance;
    private static final ZLViewWidget NO_WIDGET = new ZLViewWidget() {
        @Override public boolean isShown() { return false; }
        @Override public void repaint() { }
    };

    /** Paint the pager uses to draw the bookmark icon. */
    public final Paint bookmarkPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private volatile ZLViewWidget widget;
    private Handler handler;

    protected ZLApplication() {
        if (this instanceof FBReaderApp) ourInstance = (FBReaderApp) this;
    }

    /**
     * Unlike FBReader, whose Instance() only returns the last application made (null before one
     * exists), this stub makes an FBReaderApp on the first call.
     */
    public static FBReaderApp Instance() {
        if (ourInstance == null) {
            synchronized (ZLApplication.class) {
                if (ourInstance == null) new FBReaderApp();
            }
        }
        return ourInstance;
    }

    /** The host sets the widget that shows the pages; until then nothing is shown. */
    public void setViewWidget(ZLViewWidget widget) {
        this.widget = widget;
    }

    public ZLViewWidget getViewWidget() {
        ZLViewWidget w = widget;
        return w != null ? w : NO_WIDGET;
    }

    public void updateView() {
        getViewWidget().repaint();
    }

    public synchronized void removeTimerTask(Runnable task) {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.removeCallbacks(task);
    }
}

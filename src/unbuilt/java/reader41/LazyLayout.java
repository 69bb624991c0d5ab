/*
 * Runs a subclass's onLazyLoad hook the first time loadOnce or loadOnceIfNeeded is called, and the
 * start flag records that it has run; both entry points behave identically.
 */
package reader41;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public class LazyLayout extends RelativeLayout {
    public Map<Integer, View> viewCache;

    private boolean start;

    public LazyLayout(Context context) {
        super(context);
        this.viewCache = new LinkedHashMap<Integer, View>();
    }

    // Hook for subclasses; run at most once through loadOnce or loadOnceIfNeeded
    public void onLazyLoad() {}

    public final void loadOnce() {
        if (!this.start) {
            onLazyLoad();
            // The flag is set only after the hook returns, so a hook that throws runs again on the
            // next call; setStart(false) also lets it run again.
            this.start = true;
        }
    }

    public final void loadOnceIfNeeded() {
        if (!this.start) {
            onLazyLoad();
            this.start = true;
        }
    }

    public final boolean getStart() {
        return this.start;
    }

    public final void setStart(boolean start) {
        this.start = start;
    }
}

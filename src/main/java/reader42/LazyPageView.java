/*
 * Base page whose content loads once on first show: loadContent is a no-op here, and callers set
 * started after loading.
 */
package reader42;

import android.content.Context;
import android.widget.RelativeLayout;

public class LazyPageView extends RelativeLayout {
    public boolean started;

    public void loadContent() {
    }

    public final boolean getStart() {
        return this.started;
    }

    public final void setStart(boolean z) {
        this.started = z;
    }

    public LazyPageView(Context context) {
        super(context);
    }
}

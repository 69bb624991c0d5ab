/*
 * Adds a fixed integer view type to PopupBase, which subclasses read through getViewType.
 */
package reader10;

import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewTypedPopup extends PopupBase {
    private final int viewType;

    public ViewTypedPopup(FrameLayout mRoot, int viewType) {
        super(mRoot);
        Intrinsics.checkNotNullParameter(mRoot, "mRoot");
        this.viewType = viewType;
    }

    public final int getViewType() {
        return this.viewType;
    }
}

/*
 * Base for popups drawn into a shared FrameLayout root. show makes the root visible, builds the
 * content through createView, and adds it with createLayoutParams, in that order. hide makes the
 * current content GONE and detaches it from the root.
 */
package reader10;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;

public abstract class PopupBase {
    private final Context context;

    private final FrameLayout rootView;

    /**
     * Holds only the view from the most recent show. hide and removeContent act on that view
     * alone.
     */
    private ViewGroup contentView;

    public PopupBase(FrameLayout mRootView) {
        Intrinsics.checkNotNullParameter(mRootView, "mRootView");
        this.rootView = mRootView;
        Context context = mRootView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "mRootView.context");
        this.context = context;
    }

    public abstract ViewGroup createView();

    public final Context getContext() {
        return this.context;
    }

    public final ViewGroup getContentView() {
        return this.contentView;
    }

    public final void hide() {
        ViewGroup viewGroup = this.contentView;
        if (viewGroup == null) return;
        viewGroup.setVisibility(View.GONE);
        removeContent();
    }

    public abstract ViewGroup.LayoutParams createLayoutParams();

    public void removeContent() {
        ViewGroup viewGroup = this.contentView;
        if (viewGroup == null) return;
        // The field keeps its reference after removal.
        this.rootView.removeView(viewGroup);
    }

    public final PopupBase show() {
        this.rootView.setVisibility(View.VISIBLE);
        ViewGroup viewGroup = createView();
        this.contentView = viewGroup;
        // If createView returns null, the root is still left visible but nothing is added.
        if (viewGroup == null) return this;
        this.rootView.addView(viewGroup, createLayoutParams());
        viewGroup.setVisibility(View.VISIBLE);
        return this;
    }
}

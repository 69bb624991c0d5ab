/*
 * Shows and removes a subclass-built view inside an anchor FrameLayout. show2 makes the anchor
 * visible, builds the view and only then asks for its layout params, so a subclass may compute
 * placement in createView and read it in createLayoutParams. hide sets the view GONE and detaches
 * it but leaves the anchor visible.
 */
package reader11;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 阅读器弹出层基类
 */
public abstract class PopupPanel {

    public final Context context;
    public final FrameLayout anchorLayout;
    public ViewGroup popupView;

    public PopupPanel(FrameLayout anchorLayout) {
        this.anchorLayout = anchorLayout;
        this.context = anchorLayout.getContext();
    }

    /**
     * 构建弹出视图
     */
    public abstract ViewGroup createView();

    /**
     * 获取弹出视图的布局参数
     */
    public abstract ViewGroup.LayoutParams createLayoutParams();

    /**
     * 显示弹出层
     */
    public final PopupPanel show2() {
        anchorLayout.setVisibility(View.VISIBLE);
        // Each call builds and adds a new view, and popupView keeps only the latest one.
        popupView = createView();
        anchorLayout.addView(popupView, createLayoutParams());
        popupView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 从父容器移除弹出视图
     */
    public void removeFromParent() {
        if (popupView != null) {
            anchorLayout.removeView(popupView);
        }
    }

    /**
     * 隐藏弹出层
     */
    public final void hide() {
        if (popupView != null) {
            popupView.setVisibility(View.GONE);
            removeFromParent();
        }
    }
}

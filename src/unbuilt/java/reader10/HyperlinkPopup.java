/*
 * Shows a hyperlink snippet's text in a bubble popup, placed above or below an anchor row.
 * Clicking the bubble closes the popup and opens the linked fragment. createView first calls
 * updateLayoutPosition, which sets showAbove and topOffset. PopupBase.show calls createView before
 * createLayoutParams, so the layout params read the freshly computed offset.
 */
package reader10;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selmero.reader.util.Util;
import com.raldario.reader.R;

import reader36.ReaderViewHolder;
import reader37.StyleManager;
import reader41.BubbleLayout;
import reader41.ReaderHost;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import reader67.Hyperlink;

public final class HyperlinkPopup extends ViewTypedPopup {
    private final String fragmentId;

    private final int screenHeight;

    private final int anchorY;

    private final Hyperlink snippet;

    private final String tag;

    private final int minSpace;

    /**
     * Picks the bubble's arrow style in createView. It keeps its default of true if no position is
     * available.
     */
    private boolean showAbove;

    /**
     * Set only by updateLayoutPosition and used as the top margin in createLayoutParams. It stays
     * 0 when no position is available.
     */
    private int topOffset;

    private final int arrowWidth;

    private final int sideMargin;

    private final int height;

    private final int margin;

    public HyperlinkPopup(FrameLayout mRootView, String fragmentId, int screenHeight, int anchorY, Hyperlink snippet) {
        super(mRootView, 3);
        Intrinsics.checkNotNullParameter(mRootView, "mRootView");
        Intrinsics.checkNotNullParameter(fragmentId, "fragmentId");
        Intrinsics.checkNotNullParameter(snippet, "snippet");
        this.fragmentId = fragmentId;
        this.screenHeight = screenHeight;
        this.anchorY = anchorY;
        this.snippet = snippet;
        this.tag = "HyperlinkPopup";
        // Kept in raw pixels, unlike the dip-converted sizes below.
        this.minSpace = 200;
        this.showAbove = true;
        this.arrowWidth = Util.dipToPixel2(70);
        this.sideMargin = Util.dipToPixel2(40);
        this.height = Util.dipToPixel2(15);
        this.margin = Util.dipToPixel2(10);
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams() {
        // The popup fills the root's width and wraps its content height. It is centred
        // horizontally, with equal side margins.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = this.topOffset;
        layoutParams.rightMargin = this.sideMargin;
        layoutParams.leftMargin = this.sideMargin;
        layoutParams.gravity = 1;
        return layoutParams;
    }

    private final void onLayoutClick(View view) {
        // The popup hides even when no reader host exists to open the fragment.
        hide();
        ReaderHost iReaderHost = ReaderHost.NightModeHolder.getInstance();
        if (iReaderHost == null) return;
        iReaderHost.openFragment(this.fragmentId);
    }

    @Override
    public ViewGroup createView() {
        updateLayoutPosition();
        // Arrow mode 1 is used when the bubble sits above the anchor, otherwise mode 2.
        ConstraintLayout layout = new BubbleLayout(this.showAbove ? 1 : 2, -1, this.height, getContext());
        layout.setId(R.id.dialog_select_root_view);
        TextView textView = new TextView(getContext());
        textView.setTextColor(StyleManager.instance.getThemeColor().getTextColor());
        textView.setTextSize(11.0f);
        textView.setText(this.snippet.getText());
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(-1, -2);
        layoutParams.bottomToBottom = R.id.dialog_select_root_view;
        layoutParams.topToTop = R.id.dialog_select_root_view;
        layoutParams.rightToRight = R.id.dialog_select_root_view;
        layoutParams.leftToLeft = R.id.dialog_select_root_view;
        layoutParams.topMargin = this.margin;
        layoutParams.bottomMargin = this.margin;
        layoutParams.leftMargin = this.margin;
        layoutParams.rightMargin = this.margin;
        layout.addView(textView, layoutParams);
        // The whole bubble, not just the text, responds to clicks.
        layout.setOnClickListener(v -> onLayoutClick(v));
        return layout;
    }

    public final void updateLayoutPosition() {
        // The constructor always passes view type 3, so for this class the method always goes on
        // to compute a position.
        if (getViewType() != 3) return;
        Pair<Integer, Integer> data = ReaderViewHolder.instance.getPosition((byte) 1);
        // Without a position pair, the previous showAbove and topOffset values are kept.
        if (data == null) return;
        // The bubble flips below when the pair's second value is less than minSpace past anchorY.
        // For example, with 900 and an anchorY of 750, the gap of 150 is under 200. showAbove
        // becomes false, and topOffset becomes screenHeight minus arrowWidth minus margin. With
        // 1000, the gap of 250 keeps the bubble at anchorY.
        if (data.getSecond() - this.anchorY < this.minSpace) {
            this.showAbove = false;
            this.topOffset = this.screenHeight - this.arrowWidth - this.margin;
        } else {
            this.showAbove = true;
            this.topOffset = this.anchorY;
        }
    }
}

/*
 * Builds a white column with rounded top corners in code, holding three level rows and a cancel
 * row; the row for the current level uses the highlight colour. The dialog keeps the inherited
 * full-width placement at the bottom.
 */
package com.selmero.reader.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.reader.callback.OnItemClickListener;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.util.Util;

/**
 * The bottom list of who may see an idea: 1 公开 (everyone), 2 机构 (the institution), 3 私密
 * (only me), the current level marked. A tap goes to the item listener with the level.
 */
public class VisibleSelectDialog extends BaseDialog {
    private static final String[] LEVELS = {"公开", "机构", "私密"};

    private OnItemClickListener<BaseDialog> itemClickListener;

    public VisibleSelectDialog(Context context, int current) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        float r = Util.dipToPixel2(12);
        bg.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        bg.setColor(Color.WHITE);
        root.setBackground(bg);
        for (int i = 0; i < LEVELS.length; i++) {
            // Levels are 1-based, so row i reports level i+1, and a current value outside 1..3
            // highlights no row. Each lambda captures its own level from this per-iteration
            // variable.
            int level = i + 1;
            TextView item = new TextView(context);
            item.setText(LEVELS[i]);
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(level == current ? PluginRely.getHighlightColor() : Color.BLACK);
            item.setOnClickListener(v -> {
                // With a listener set, the dialog stays open until the listener closes it. Without
                // one, picking a level only dismisses the dialog.
                if (itemClickListener != null) itemClickListener.onItemClick(v, level, this);
                else dismiss();
            });
            root.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(52)));
        }
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextSize(16);
        cancel.setTextColor(Color.GRAY);
        cancel.setGravity(Gravity.CENTER);
        // Cancel always just dismisses and never reaches the listener.
        cancel.setOnClickListener(v -> dismiss());
        root.addView(cancel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(52)));
        setContentView(root);
    }

    public void setItemClickListener(OnItemClickListener<BaseDialog> listener) {
        itemClickListener = listener;
    }
}

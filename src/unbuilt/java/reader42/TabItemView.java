/*
 * Vertical tab item with an IconView above a small label. The icon's text is a string resource
 * that setSelected swaps between the selected and normal ids, and applyTextColor paints both views
 * with the theme's tab color.
 */
package reader42;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.reader.ui.widget.IconView;
import com.raldario.reader.R;
import reader38.StyleManager;
import kotlin.jvm.internal.Intrinsics;

public final class TabItemView extends LinearLayout {
    public final IconView icon;
    public final TextView txt;
    public int normalResId = -1;
    public int selectResId = -1;

    public TabItemView(Context context) {
        super(context);
        // 1 is VERTICAL and 17 is Gravity.CENTER, so the icon and label stack centered.
        setOrientation(1);
        setGravity(17);
        IconView iconView = new IconView(context);
        iconView.setTextSize(20.0f);
        this.icon = iconView;
        addView(iconView, new LinearLayout.LayoutParams(-2, -2));
        TextView textView = new TextView(context);
        textView.setTextSize(11.0f);
        this.txt = textView;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_4);
        addView(textView, layoutParams);
    }

    /**
     * The style argument is only checked for null; both views get getTabColor whatever style is
     * passed.
     */
    public final void applyTextColor(String style) {
        Intrinsics.checkNotNullParameter(style, "style");
        StyleManager.instance.getClass();
        int n = StyleManager.getThemeColor().getTabColor();
        this.txt.setTextColor(n);
        n = StyleManager.getThemeColor().getTabColor();
        this.icon.setTextColor(n);
    }

    public final IconView getIcon() {
        return this.icon;
    }

    public final int getNormalResId() {
        return this.normalResId;
    }

    public final int getSelectResId() {
        return this.selectResId;
    }

    public final TextView getTxt() {
        return this.txt;
    }

    public final void setNormalResId(int n) {
        this.normalResId = n;
    }

    public final void setSelectResId(int n) {
        this.selectResId = n;
    }

    @Override
    public void setSelected(boolean bl) {
        super.setSelected(bl);
        // Both ids start at -1, so each must be set to a string resource before setSelected runs,
        // or getString throws Resources.NotFoundException.
        this.icon.setText(this.getResources().getString(bl ? this.selectResId : this.normalResId));
    }
}

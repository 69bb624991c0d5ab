/*
 * Builds a tab that stacks an icon glyph above a small text label, centered in a vertical column,
 * and changes the icon's glyph when the selected state changes. The icon shows a string resource:
 * the selected id while selected and the normal id otherwise, so both ids must be set before any
 * selection change.
 */
package reader41;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.reader.ui.widget.IconView;
import com.raldario.reader.R;

import java.util.LinkedHashMap;
import java.util.Map;

import reader38.StyleManager;

public final class IconTextTab extends LinearLayout {

    /**
     * Both ids start at -1, which is not a valid resource id, so setSelected cannot look up a
     * glyph string until setResIds or the two setters replace them.
     */
    private int selectResId = -1;

    private int normalResId = -1;

    private final IconView icon;

    private final TextView label;

    public Map<Integer, View> views;

    public IconTextTab(Context context) {
        super(context);
        this.views = new LinkedHashMap<>();
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        IconView iconView = new IconView(context);
        iconView.setTextSize(20.0F);
        this.icon = iconView;
        // -2 is WRAP_CONTENT for both width and height, so the icon and label keep their natural
        // sizes inside the centered column.
        LayoutParams iconParams = new LayoutParams(-2, -2);
        this.addView(this.icon, iconParams);
        TextView textView = new TextView(context);
        textView.setTextSize(11.0F);
        this.label = textView;
        LayoutParams labelParams = new LayoutParams(-2, -2);
        // The label sits a dp_4 dimension gap below the icon.
        labelParams.topMargin = this.getResources().getDimensionPixelSize(R.dimen.dp_4);
        this.addView(this.label, labelParams);
    }

    public final void setResIds(int selectRes, int normalRes) {
        this.selectResId = selectRes;
        this.normalResId = normalRes;
    }

    /**
     * The icon and the label both take the theme's menu text color, read when this is called.
     */
    public final void applyStyle(String style) {
        this.label.setTextColor(StyleManager.getThemeColor().getMenuOneText());
        this.icon.setTextColor(StyleManager.getThemeColor().getMenuOneText());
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
        return this.label;
    }

    public final void setNormalResId(int normalResId) {
        this.normalResId = normalResId;
    }

    public final void setSelectResId(int selectResId) {
        this.selectResId = selectResId;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Calls the parent first so the selected flag is set, then reloads the glyph; for example,
        // setSelected(true) shows getString(selectResId) and setSelected(false) shows
        // getString(normalResId).
        this.icon.setText(this.getResources().getString(selected ? this.selectResId : this.normalResId));
    }
}

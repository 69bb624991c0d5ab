// Stand-in for Android-PickerView (not the real library), written from its callers in this app.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * A picker of up to three linked levels, shown one level at a time as an AlertDialog list: the
 * submit button takes the checked option and opens the next level if it has options, otherwise it
 * reports the choice. Cancel closes without a choice.
 */
public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String title;
    private final int titleColor;
    private final Drawable titleBg;
    private final String submitText;
    private final int submitColor;
    private final int cancelColor;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int titleColor,
                             Drawable titleBg, String submitText, int submitColor, int cancelColor) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.titleColor = titleColor;
        this.titleBg = titleBg;
        this.submitText = submitText;
        this.submitColor = submitColor;
        this.cancelColor = cancelColor;
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    public void show() {
        if (options1 != null && !options1.isEmpty()) showLevel(options1, new int[3], 0);
    }

    private void showLevel(List<T> items, int[] chosen, int level) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            T item = items.get(i);
            labels[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        TextView head = new TextView(context);
        head.setText(title);
        head.setGravity(Gravity.CENTER);
        head.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        head.setPadding(pad, pad, pad, pad);
        if (titleColor != 0) head.setTextColor(titleColor);
        if (titleBg != null) head.setBackground(titleBg);
        b.setCustomTitle(head);
        b.setSingleChoiceItems(labels, 0, null);
        b.setNegativeButton("取消", null);
        // In the library, one submit reports every wheel at once. Here, submit on an earlier level
        // only opens the next level, so cancelling a later level loses the choices already made.
        b.setPositiveButton(submitText, (dialog, which) -> {
            int index = Math.max(0, ((AlertDialog) dialog).getListView().getCheckedItemPosition());
            chosen[level] = index;
            List<T> next = next(chosen, level);
            if (next != null && !next.isEmpty()) {
                showLevel(next, chosen, level + 1);
            } else if (listener != null) {
                listener.onOptionsSelect(chosen[0], chosen[1], chosen[2], null);
            }
        });
        AlertDialog dialog = b.show();
        Button submit = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (submit != null && submitColor != 0) submit.setTextColor(submitColor);
        Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (cancel != null && cancelColor != 0) cancel.setTextColor(cancelColor);
    }

    /** The options of the level after the given one, for the options chosen so far. */
    private List<T> next(int[] chosen, int level) {
        if (level == 0 && options2 != null && chosen[0] < options2.size()) return options2.get(chosen[0]);
        if (level == 1 && options3 != null && chosen[0] < options3.size()) {
            List<List<T>> third = options3.get(chosen[0]);
            if (third != null && chosen[1] < third.size()) return third.get(chosen[1]);
        }
        return null;
    }
}

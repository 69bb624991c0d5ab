/*
 * Builds the text chips for a tag stream of search strings and handles taps on them.
 * createTextView makes a single-line, rounded, themed TextView tagged with its string; onClicked
 * copies the string into the input, puts the cursor after it and starts a search with it.
 */
package reader42;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selmero.reader.ui.widget.TabStreamLayout;
import com.selmero.reader.util.ViewUtil;
import com.raldario.reader.R;
import com.raldario.reader.view.SearchViewGroup;
import reader38.StyleManager;
import kotlin.jvm.internal.Intrinsics;

public final class SearchTabCallback implements TabStreamLayout.TabLayoutCallback<String> {

    public final EditText input;
    public final SearchViewGroup searchView;

    public SearchTabCallback(EditText inputView, SearchViewGroup group) {
        this.input = inputView;
        this.searchView = group;
    }

    @Override
    public void onClicked(View view, String item) {
        String text = item;
        // A null item throws here before the input is changed.
        Intrinsics.checkNotNull(text);
        EditText et = this.input;
        et.setText(text);
        et.setSelection(text.length());
        searchView.search(text);
    }

    @Override
    public View createTextView(String item) {
        String text = item;
        Intrinsics.checkNotNull(text);
        SearchViewGroup group = searchView;
        TextView tv = new TextView(group.getContext());
        // Theme colors are read when the chip is made, so an existing chip keeps its colors after
        // a theme change.
        tv.setBackground(ViewUtil.normalDrawable(12.0f, StyleManager.getThemeColor().getWindowBg()));
        Resources res = group.getResources();
        int ph = res.getDimensionPixelSize(R.dimen.dp_12);
        int pv = res.getDimensionPixelSize(R.dimen.dp_4);
        tv.setPadding(ph, pv, ph, pv);
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        tv.setTextColor(StyleManager.getThemeColor().getMenuTwoText());
        // With a single line and end ellipsis, text wider than 9 ems is cut and shown with a
        // trailing ellipsis.
        tv.setMaxEms(9);
        tv.setGravity(Gravity.CENTER);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTag(text);
        tv.setText(text);
        return tv;
    }
}

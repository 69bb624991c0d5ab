/*
 * Builds a bottom sheet in code and fills it in steps. The constructor sets the book texts and
 * default colours, showInfo adds the passage, and setOnThemeListener recolours everything.
 * showShare and showMore both fill the shared targets row, and both kinds of item report taps
 * through the same listener method: a target passes its type, a more item its index. Because
 * showShare clears the row and showMore only appends, showShare must come first when both are
 * used.
 */
package com.selmero.reader.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.reader.callback.OnShareDialogClickListener;
import com.selmero.reader.callback.OnShareMoreCallback;
import com.selmero.reader.dao.bean.Chapter_Sign;
import com.selmero.reader.interfaces.ThemeColorListener;
import com.selmero.reader.model.bean.BookDetail;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.util.Util;

/**
 * The bottom share sheet of a book or of a passage in it: the book's name and authors, the
 * passage, a row of share targets (and "more" items) and a cancel button, coloured by the theme
 * listener. A tap on a target goes to the click listener with the target's type; unless the
 * listener answers true, the sheet's text (passage, book name, authors) goes on to Android's share
 * chooser, the stand-in for the host's share service, and the sheet closes.
 */
public class ShareOrMoreDialog extends BaseDialog {
    /** Target labels by type: 0 the community group, 1 a friend, 2 the moments feed. */
    private static final String[] TARGETS = {"分享到圈子", "分享给好友", "分享到朋友圈"};

    private final LinearLayout root;
    private final TextView title;
    private final TextView authors;
    private final TextView passage;
    private final LinearLayout targets;
    private final View line;
    private final TextView cancel;
    /**
     * When this is null, every target tap shares through the chooser and every more-item tap just
     * closes the sheet.
     */
    private OnShareDialogClickListener listener;

    public ShareOrMoreDialog(Context context, BookDetail book) {
        super(context);
        int pad = Util.dipToPixel2(16);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, 0);
        title = new TextView(context);
        title.setTextSize(16);
        // A null book leaves the name and authors empty rather than failing.
        title.setText(book == null ? null : book.getName());
        root.addView(title);
        authors = new TextView(context);
        authors.setTextSize(13);
        authors.setText(book == null ? null : book.getAuthors());
        root.addView(authors);
        passage = new TextView(context);
        passage.setTextSize(14);
        // The passage shows at most six lines, cut with an ellipsis, and stays hidden until
        // showInfo gets non-empty text.
        passage.setMaxLines(6);
        passage.setEllipsize(TextUtils.TruncateAt.END);
        passage.setPadding(0, pad / 2, 0, 0);
        passage.setVisibility(View.GONE);
        root.addView(passage);
        targets = new LinearLayout(context);
        targets.setPadding(0, pad, 0, pad);
        root.addView(targets, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        line = new View(context);
        // One pixel tall, because the LayoutParams height is in raw pixels, not dp.
        root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextSize(15);
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(v -> dismiss());
        root.addView(cancel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(48)));
        // These are the default colours; applyColors runs again if a theme is set later.
        applyColors(Color.BLACK, Color.GRAY, Color.WHITE, Color.LTGRAY);
        setContentView(root);
    }

    /** Shows the passage of a note or underline. */
    public ShareOrMoreDialog showInfo(Chapter_Sign sign) {
        String text = sign == null ? null : sign.getChapterContent();
        // Quotes are added only around non-null text, and visibility is judged on the raw text, so
        // an empty string shows nothing. For example, abc is displayed as “abc”.
        passage.setText(text == null ? null : "“" + text + "”");
        passage.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * theme must be non-null. Targets already added are recoloured by applyColors, and items added
     * later copy the title's colour, so calling this before or after showShare gives the same
     * colours. A null contentBg keeps the passage's current background.
     */
    public ShareOrMoreDialog setOnThemeListener(ThemeColorListener theme) {
        applyColors(theme.oneTextColor(), theme.twoTextColor(), theme.bottomBgColor(), theme.lineColor());
        if (theme.contentBg() != null) passage.setBackground(theme.contentBg());
        return this;
    }

    public ShareOrMoreDialog setOnDialogClickListener(OnShareDialogClickListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows one share target per type, in the given order. */
    public void showShare(int[] types) {
        // This removes every child of the row, including the items from an earlier showMore.
        targets.removeAllViews();
        for (int type : types) {
            TextView target = new TextView(getContext());
            // A type outside 0..2 gets a generic label but still reaches the listener with its own
            // value.
            target.setText(type >= 0 && type < TARGETS.length ? TARGETS[type] : "分享");
            target.setTextSize(13);
            target.setTextColor(title.getCurrentTextColor());
            target.setGravity(Gravity.CENTER);
            target.setOnClickListener(v -> {
                // A listener returning true keeps the sheet open and skips the share. The shared
                // text is passage, newline, book name, space, authors, then trimmed. For example,
                // with no passage, name A and authors B, the text is a newline followed by "A B",
                // trimmed to "A B".
                if (listener == null || !listener.onClick(this, type, v)) {
                    getContext().startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(
                            Intent.EXTRA_TEXT, (passage.getText() + "\n" + title.getText() + " " + authors.getText()).trim()), null));
                    dismiss();
                }
            });
            targets.addView(target, new LinearLayout.LayoutParams(0, Util.dipToPixel2(48), 1));
        }
    }

    /**
     * Shows one "more" item per index below the share targets; the callback sets each item's icon
     * and text. A tap goes to the click listener with the item's index, as a target's does.
     */
    public void showMore(int[] indexes, OnShareMoreCallback callback) {
        // Items are appended after whatever the row already holds, without clearing it. A null
        // callback leaves the icon and the text blank.
        for (int index : indexes) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            IconView icon = new IconView(getContext());
            TextView text = new TextView(getContext());
            text.setTextSize(13);
            icon.setTextColor(title.getCurrentTextColor());
            text.setTextColor(title.getCurrentTextColor());
            item.addView(icon);
            item.addView(text);
            if (callback != null) callback.bindText(this, index, icon, text);
            item.setOnClickListener(v -> {
                // Unless the listener returns true, a tap only closes the sheet; more items never
                // open the share chooser.
                if (listener == null || !listener.onClick(this, index, v)) dismiss();
            });
            targets.addView(item, new LinearLayout.LayoutParams(0, Util.dipToPixel2(48), 1));
        }
    }

    private void applyColors(int text, int secondary, int background, int lineColor) {
        title.setTextColor(text);
        passage.setTextColor(text);
        cancel.setTextColor(text);
        authors.setTextColor(secondary);
        for (int i = 0; i < targets.getChildCount(); i++) {
            View child = targets.getChildAt(i);
            // This relies on how the row is built: plain TextView children come from showShare,
            // and LinearLayout children come from showMore, with the icon at 0 and the text at 1.
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(text);
            } else if (child instanceof LinearLayout) {
                LinearLayout item = (LinearLayout) child;
                ((IconView) item.getChildAt(0)).setTextColor(text);
                ((TextView) item.getChildAt(1)).setTextColor(text);
            }
        }
        line.setBackgroundColor(lineColor);
        GradientDrawable bg = new GradientDrawable();
        float r = Util.dipToPixel2(12);
        // Radii come in pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // top corners are rounded, as suits a sheet at the bottom edge.
        bg.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        bg.setColor(background);
        root.setBackground(bg);
    }
}

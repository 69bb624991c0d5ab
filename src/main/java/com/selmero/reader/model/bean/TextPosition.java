/*
 * Turns a search hit into a record that can be stored on a list row and used later to find and
 * highlight the text again. toTextPosition builds that record, and spannable colours the hit and
 * tags the row with the record, so a row's tag matches the hit it shows.
 */
package com.selmero.reader.model.bean;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.selmero.reader.global.rely.PluginRely;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Where a search hit is in a chapter, as text to find again: searchContent maps a key to the
 * texts to look for in the chapter, and hlPosition holds, under the same key, the part of the
 * found text to highlight (the keyword).
 */
public class TextPosition implements Serializable {
    public Map<Integer, List<String>> searchContent = new HashMap<>();
    public List<String> hlPosition = new ArrayList<>();

    /** A hit given by its surrounding text (content) and the keyword in it. */
    public static TextPosition toTextPosition(String content, String keyword) {
        TextPosition position = new TextPosition();
        // Falls back to the keyword when there is no surrounding text. A trailing ellipsis is
        // dropped, so "he saw a cat…" is stored as "he saw a cat".
        String text = content == null || content.isEmpty() ? keyword : content;
        if (text != null && text.endsWith("…")) text = text.substring(0, text.length() - 1);
        // With neither content nor keyword the record stays empty: no texts to find and nothing to
        // highlight.
        if (text == null || text.isEmpty()) return position;
        position.searchContent.put(0, new ArrayList<>(Collections.singletonList(text)));
        // Example: content "he saw a cat" with keyword "cat" stores {0: ["he saw a cat"]} and
        // highlights "cat". Without a keyword the whole text is highlighted.
        position.hlPosition.add(keyword == null || keyword.isEmpty() ? text : keyword);
        return position;
    }

    /**
     * Shows a hit's text in contentView, the keyword coloured when highlight is set, and tags
     * itemView (under tagId) with the hit's position.
     */
    public static void spannable(boolean highlight, View itemView, int tagId, TextView contentView, String content, String keyword) {
        String text = content == null ? "" : content;
        SpannableString span = new SpannableString(text);
        if (highlight && keyword != null && !keyword.isEmpty()) {
            // Matching is case-insensitive through lowercased copies; the spans go onto the
            // original text at the same offsets.
            String low = text.toLowerCase();
            String key = keyword.toLowerCase();
            // Each search starts after the previous match, so hits never overlap. Example: "a cat
            // and a Cat" with "cat" colours 2 to 5 and 12 to 15.
            for (int at = low.indexOf(key); at >= 0; at = low.indexOf(key, at + key.length())) {
                span.setSpan(new ForegroundColorSpan(PluginRely.getHighlightColor()), at, at + key.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        contentView.setText(span);
        // The tag is built from the raw content and keyword, not from the shown text, so a null
        // content still yields a keyword-based record.
        itemView.setTag(tagId, toTextPosition(content, keyword));
    }
}

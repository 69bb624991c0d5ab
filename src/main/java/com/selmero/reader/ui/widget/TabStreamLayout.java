/*
 * Lays out one tag view per keyword in rows that wrap like text. setKeywords and setCallback both
 * rebuild all children through populate, which needs both values to be set. onMeasure and onLayout
 * then walk the children with the same wrapping rule: the first finds the total height and the
 * second places each tag. The two loops must therefore change together, or tags land outside the
 * measured height.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selmero.reader.util.Util;

import java.util.List;

/**
 * A flow of tags, one per keyword, wrapping onto new lines: the callback makes each tag's view and
 * is told which keyword was tapped.
 */
public class TabStreamLayout<T> extends ViewGroup {
    /**
     * The same gap is used between tags on a row and between rows.
     */
    private final int spacing = Util.dipToPixel2(8);
    private TabLayoutCallback<T> callback;
    private List<T> keywords;

    public interface TabLayoutCallback<T> {
        View createTextView(T item);

        void onClicked(View view, T item);
    }

    public TabStreamLayout(Context context) {
        this(context, null);
    }

    public TabStreamLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(TabLayoutCallback<T> callback) {
        this.callback = callback;
        populate();
    }

    public List<T> getKeywords() {
        return keywords;
    }

    /** Shows one tag per keyword; null or empty shows none. */
    public void setKeywords(List<T> keywords) {
        this.keywords = keywords;
        populate();
    }

    private void populate() {
        // Every call discards the old tags, so a tag view is never reused from one keyword list to
        // the next.
        removeAllViews();
        if (callback == null || keywords == null) return;
        for (T item : keywords) {
            View tag = callback.createTextView(item);
            // Each listener captures its own keyword, so the callback learns which item was tapped
            // without looking up the view's position.
            tag.setOnClickListener(v -> callback.onClicked(v, item));
            addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int max = width - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // A tag is limited to the inner width, so an over-long tag keeps to one row; its
            // height is left free.
            child.measure(MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // A tag starts a new row when it would pass the inner width, unless it is the first
            // tag of its row. The spacing already added to x counts: with an inner width of 300
            // and three 100-pixel tags, x is 216 before the third tag, 316 exceeds 300, so the
            // third tag wraps.
            if (x > 0 && x + child.getMeasuredWidth() > max) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // With no visible tags this is only the vertical padding.
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int max = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > max) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}

/*
 * Draws a book cover, cropped to fill the view, over a grey background. showAudio sets the flag
 * and redraws. onDraw then paints a dark translucent circle holding a white glyph near the
 * bottom-right corner, on top of the image.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A book cover; an audio book's cover carries a small "听" badge. */
public class XBookView extends ImageView {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean audio;

    public XBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setBackgroundColor(Color.parseColor("#D9DEE5"));
    }

    public void showAudio(boolean audio, int style) {
        this.audio = audio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!audio) return;
        // The badge scales with the view. A width of 120 gives r = 20: a circle centred 24 pixels
        // in from the right and bottom edges, and 20-pixel text whose baseline sits 7 pixels below
        // that centre so the glyph looks centred.
        float r = getWidth() / 6f;
        badgePaint.setColor(Color.parseColor("#CC000000"));
        canvas.drawCircle(getWidth() - r * 1.2f, getHeight() - r * 1.2f, r, badgePaint);
        badgePaint.setColor(Color.WHITE);
        badgePaint.setTextSize(r);
        badgePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("听", getWidth() - r * 1.2f, getHeight() - r * 0.85f, badgePaint);
    }
}

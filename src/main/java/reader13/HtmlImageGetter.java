/*
 * Turns an Html image source string into a small drawn badge for inline text. getDrawable picks
 * the drawing by substring checks in a fixed order: a filled circle with a number, an outlined
 * circle with a number, a stroked box with a label, or else two stacked text parts split at a
 * comma. Each branch draws on a fresh ARGB_8888 bitmap through a Canvas and wraps that bitmap in a
 * BitmapDrawable. The drawable's bounds set the size at which the badge is shown. Colors come from
 * the fields, with a default per branch when a field is empty; the typeface is used only for the
 * stroked-box label.
 */
package reader13;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import java.util.regex.Pattern;

import reader12.ReaderUtils;

/**
 * <p>加载Html图片</p>
 */

public final class HtmlImageGetter implements Html.ImageGetter {

    public final Context context;

    /**
     * Color string for Color.parseColor. It fills the circle and colors the box and the stacked
     * text; when empty, the circle falls back to black and the box and text to white.
     */
    public final String fillColor;

    /**
     * Number color for the filled circle only; when empty, opaque white is used.
     */
    public final String textColor;

    /**
     * Applied only to the stroked-box label; when null, the paint keeps its default typeface.
     */
    public final Typeface typeface;

    public HtmlImageGetter(Context context, String fillColor, String textColor, Typeface typeface) {
        this.context = context;
        this.fillColor = fillColor;
        this.textColor = textColor;
        this.typeface = typeface;
    }

    /**
     * Returns null for an empty source. Also returns null from the last branch when the text does
     * not split into exactly two parts. In the circle branches, Integer.parseInt throws
     * NumberFormatException if the remaining text is not a whole number.
     */
    @Override
    public Drawable getDrawable(String source) {

        if (!TextUtils.isEmpty(source)) {

            // The substring checks run in this order and the first match wins. The marker word and
            // escaped quotes are stripped, leaving only the number to draw.
            if (source.contains("circle")) {

                String replace = source.replace("\\\"", "").replace("circle", "");

                Canvas canvas = new Canvas();

                Paint backPaint = new Paint();

                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                backPaint.setAntiAlias(true);

                // The diameter is 12sp, rounded down to an even value so that center = radius / 2
                // is exact. For example, 37 px becomes 36, giving center 18 and a 43x43 bitmap
                // from 36 * 1.2 truncated.
                int radius = ReaderUtils.spToPx(context, 12) + ReaderUtils.dpToPx(context, 0);

                if (radius % 2 != 0) {

                    radius -= 1;
                }

                int center = radius / 2;

                Bitmap bitmap = Bitmap.createBitmap((int) (radius * 1.2), (int) (radius * 1.2), Bitmap.Config.ARGB_8888);

                canvas.setBitmap(bitmap);

                backPaint.setStyle(Paint.Style.FILL);
                backPaint.setColor(TextUtils.isEmpty(fillColor) ? Color.BLACK : Color.parseColor(fillColor));
                canvas.drawCircle(center, center, center, backPaint);

                backPaint.setColor(Color.parseColor(TextUtils.isEmpty(textColor) ? "#ffffffff" : textColor));

                // A one-digit number starts a quarter of the width in, plus 2 px, at 9sp. Longer
                // numbers start at a sixth, at 8sp, and shift 2 px right when the last digit is 1;
                // for example, 21 with radius 36 starts at 36 / 6 + 2 = 8.
                int x = radius / 4 + 2;
                if (Integer.parseInt(replace) < 10) {

                    backPaint.setTextSize(ReaderUtils.spToPx(context, 9) - 2);

                    canvas.drawText(replace, x, radius * 30 / 40, backPaint);
                } else {

                    x = radius / 6;

                    if (Integer.parseInt(replace) % 10 == 1) {

                        x = x + 2;
                    }

                    backPaint.setTextSize(ReaderUtils.spToPx(context, 8) - 2);

                    canvas.drawText(replace, x, radius * 29 / 40, backPaint);
                }

                canvas.drawBitmap(bitmap, 0, 0, backPaint);

                Drawable drawable = new BitmapDrawable(bitmap);

                // The bounds show the 1.2x bitmap at 1.6 times radius, for example 57 px when
                // radius is 36.
                drawable.setBounds(0, 0, (int) (radius * 1.6), (int) (radius * 1.6));

                return drawable;
            } else if (source.contains("hollowCircle")) {

                String replace = source.replace("\\\"", "").replace("hollowCircle", "");

                Canvas canvas = new Canvas();

                Paint backPaint = new Paint();

                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                backPaint.setAntiAlias(true);

                int radius = ReaderUtils.spToPx(context, 12) + ReaderUtils.dpToPx(context, 0);

                if (radius % 2 != 0) {

                    radius -= 1;
                }

                int center = radius / 2;

                Bitmap bitmap = Bitmap.createBitmap((int) (radius * 1.2), (int) (radius * 1.2), Bitmap.Config.ARGB_8888);

                canvas.setBitmap(bitmap);

                // Same layout as the filled circle, except the ring is a 2 px stroke in a fixed
                // color, the number uses that same color, and the text sizes are 1sp smaller.
                backPaint.setStyle(Paint.Style.STROKE);

                backPaint.setStrokeWidth(2);

                backPaint.setColor(Color.parseColor("#6a6da9"));

                canvas.drawCircle(center, center, center, backPaint);

                backPaint.setColor(Color.parseColor("#6a6da9"));

                int x = radius / 4 + 2;
                if (Integer.parseInt(replace) < 10) {

                    backPaint.setTextSize(ReaderUtils.spToPx(context, 8) - 2);

                    canvas.drawText(replace, x, radius * 30 / 40, backPaint);
                } else {

                    x = radius / 6;

                    if (Integer.parseInt(replace) % 10 == 1) {

                        x = x + 2;
                    }

                    backPaint.setTextSize(ReaderUtils.spToPx(context, 7) - 2);

                    canvas.drawText(replace, x, radius * 29 / 40, backPaint);
                }

                canvas.drawBitmap(bitmap, 0, -50, backPaint);

                Drawable drawable = new BitmapDrawable(bitmap);

                // Shown at 1.4 times radius, smaller than the filled circle's 1.6x.
                drawable.setBounds(0, 0, (int) (radius * 1.4), (int) (radius * 1.4));

                return drawable;
            } else if (source.contains("stroke")) {

                // Unlike the circle branches, the remaining text is drawn as a free label, so it
                // need not be numeric.
                String strokeStr = source.replace("\\\"", "").replace("stroke", "");

                Log.d("strokeStr", strokeStr);

                Canvas canvas = new Canvas();

                Paint backPaint = new Paint();

                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                backPaint.setAntiAlias(true);

                // This 20sp value is rounded down to even. The bitmap is then 1.2 times this value
                // wide and 1.5 times it tall.
                int strokeWidth = ReaderUtils.spToPx(context, 20) + ReaderUtils.dpToPx(context, 0);

                if (strokeWidth % 2 != 0) {

                    strokeWidth -= 1;
                }

                Bitmap bitmap = Bitmap.createBitmap((int) (strokeWidth * 1.2), (int) (strokeWidth * 1.5), Bitmap.Config.ARGB_8888);

                canvas.setBitmap(bitmap);

                backPaint.setStyle(Paint.Style.STROKE);

                backPaint.setStrokeWidth(2);

                backPaint.setColor(TextUtils.isEmpty(fillColor) ? Color.WHITE : Color.parseColor(fillColor));

                // The rectangle uses fixed pixel coordinates that are not scaled for screen
                // density.
                canvas.drawRect(new Rect(5, 10, 60, 75), backPaint);

                canvas.drawBitmap(bitmap, new Rect(200, 150, bitmap.getWidth(), bitmap.getHeight()), new Rect(200, 150, bitmap.getWidth(), bitmap.getHeight()), backPaint);

                // Text drawn after this line still appears, because the BitmapDrawable draws from
                // this same bitmap.
                Drawable drawable = new BitmapDrawable(bitmap);

                Paint paint = new Paint();
                paint.setStrokeWidth(2);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(TextUtils.isEmpty(fillColor) ? Color.WHITE : Color.parseColor(fillColor));
                paint.setTextSize(ReaderUtils.spToPx(context, 16));
                if (typeface != null) {
                    paint.setTypeface(typeface);
                }
                // The label's baseline sits 25 px above the bitmap's bottom edge, starting at x
                // 10.
                canvas.drawText(strokeStr, 10, bitmap.getHeight() - 25, paint);

                // The bounds are strokeWidth wide by 1.2 times strokeWidth tall, so the 1.5x-tall
                // bitmap is scaled to fit them.
                drawable.setBounds(0, 0, strokeWidth, (int) (strokeWidth * 1.2));

                return drawable;
            } else {

                // The italic and cite wrappers are simply removed. Only underline changes how the
                // text is drawn.
                String italic = source.replace("<italic>", "").replace("</italic>", "");

                italic = italic.replaceAll("<cite>", "").replaceAll("</cite>", "");

                boolean isUnderline = false;
                if (italic.contains("underline")) {

                    isUnderline = true;

                    italic = italic.replace("<underline>", "").replace("</underline>", "");
                }

                // Type 1 ([supFront]) right-aligns each part as a whole string. Types 0 and 2 draw
                // the characters one by one, left to right.
                int type = 0;
                if (italic.startsWith("[supFront]")) {

                    type = 1;

                    italic = italic.replace("[supFront]", "");
                } else if (italic.startsWith("[supBack]")) {

                    type = 2;

                    italic = italic.replace("[supBack]", "");
                }

                // Expects the form up,down; for example, "[supFront]12,5" gives up "12" and down
                // "5". String.split drops trailing empty parts, so "3," yields one part and the
                // method returns null. Writing "3,null" gives an empty lower part instead, because
                // "null" is removed below.
                String[] split = italic.split(",");

                if (split.length == 2) {

                    String up = split[0].replace("null", "");

                    String down = split[1].replace("null", "");

                    Canvas canvas = new Canvas();

                    Paint paint = new Paint();

                    // If either part holds any character other than ASCII letters and digits, the
                    // bitmap is widened by half a character cell.
                    boolean isHasPD = false;
                    if (up.length() > 0 && !Pattern.compile("^[A-Za-z0-9]+$").matcher(up).find()) {

                        isHasPD = true;
                    }

                    if (down.length() > 0 && !Pattern.compile("^[A-Za-z0-9]+$").matcher(down).find()) {

                        isHasPD = true;
                    }

                    int maxLen;
                    if (up.length() > down.length()) {

                        maxLen = up.length();
                    } else {

                        maxLen = down.length();
                    }

                    // Each character takes a horizontal cell of textSize (6sp). size is the bitmap
                    // height; upY falls near mid-height and downY near the bottom edge.
                    int textSize = ReaderUtils.spToPx(context, 6);

                    int size = ReaderUtils.spToPx(context, 14) + ReaderUtils.dpToPx(context, 3);

                    int upY = size / 2 - ReaderUtils.spToPx(context, 4);
                    int downY = size - ReaderUtils.spToPx(context, 4);

                    // The width is maxLen cells plus either half a cell or 1 px. For example, up
                    // "12", down "5" and textSize 18 give 2 * 18 + 1 = 37 px, while the bounds
                    // below use 36.
                    Bitmap bitmap = Bitmap.createBitmap(maxLen * textSize + (isHasPD ? (int) (textSize * 0.5) : 1), size, Bitmap.Config.ARGB_8888);

                    // 解决绘制锯齿
                    canvas.setBitmap(bitmap);
                    paint.setAntiAlias(true);
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(TextUtils.isEmpty(fillColor) ? Color.WHITE : Color.parseColor(fillColor));
                    // Glyphs are painted at 8sp, larger than the 6sp cell used for positioning.
                    paint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, context.getResources().getDisplayMetrics()));
                    paint.setTypeface(Typeface.DEFAULT);
                    if (isUnderline) {
                        paint.setUnderlineText(true);
                    }

                    if (!TextUtils.isEmpty(up)) {
                        char[] chars = up.toCharArray();
                        if (type == 1) {
                            // Right-aligns the text to maxLen cells. For example, with maxLen 2,
                            // one character and textSize 18, the text starts at 18 - 1 = 17.
                            float upOffset = (maxLen - up.length()) * textSize - 1;
                            canvas.drawText(up, upOffset, upY + 3, paint);
                        } else {
                            for (int i = 0; i < chars.length; i++) {
                                // Letters get a slight negative skew and move 2 px left. Other
                                // characters are drawn upright, 3 px lower.
                                if (Pattern.compile("^[A-Za-z]+$").matcher(String.valueOf(chars[i])).find()) {
                                    paint.setTextSkewX(-0.1f);
                                    canvas.drawText(String.valueOf(chars[i]), i * textSize - 2, upY, paint);
                                } else {
                                    paint.setTextSkewX(0);
                                    canvas.drawText(String.valueOf(chars[i]), i * textSize, upY + 3, paint);
                                }
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(down)) {
                        char[] chars = down.toCharArray();
                        if (type == 1) {
                            canvas.drawText(down, (maxLen - down.length()) * textSize - 1, downY, paint);
                        } else {
                            for (int i = 0; i < chars.length; i++) {
                                // In the lower part, letters and other characters share the
                                // baseline downY; only the skew and a 2 px shift differ.
                                if (Pattern.compile("^[A-Za-z]+$").matcher(String.valueOf(chars[i])).find()) {
                                    paint.setTextSkewX(-0.1f);
                                    canvas.drawText(String.valueOf(chars[i]), i * textSize - 2, downY, paint);
                                } else {
                                    paint.setTextSkewX(0);
                                    canvas.drawText(String.valueOf(chars[i]), i * textSize, downY, paint);
                                }
                            }
                        }
                    }

                    canvas.drawBitmap(bitmap, 0, 0, paint);

                    Drawable drawable = new BitmapDrawable(bitmap);

                    drawable.setBounds(0, 0, maxLen * textSize + (isHasPD ? (int) (textSize * 0.5) : 0), size);

                    return drawable;
                }
            }
        }

        return null;
    }
}

/*
 * Builds GradientDrawable shapes, state lists and colours in code instead of XML resources. Every
 * plain rectangle goes through shape, and each state list pairs a selected or checked variant with
 * a fallback. The overloads matter: frameDrawable2 converts a float radius from dp but takes an
 * int radius as pixels, so a literal 8 and 8f give different corners.
 */
package com.selmero.reader.util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import com.selmero.reader.global.rely.PluginRely;

/**
 * The host's drawable and colour helpers. Float sizes are dp, int sizes pixels; radii are corner
 * radii, strokes frame widths.
 */
public class ViewUtil {
    /**
     * State sets for StateListDrawable and ColorStateList. OTHER is empty, so it matches any state
     * and must always be added last.
     */
    private static final int[] SELECTED = {android.R.attr.state_selected};
    private static final int[] CHECKED = {android.R.attr.state_checked};
    private static final int[] OTHER = {};

    private static float dp(float dp) {
        // No rounding happens here. Corner radii take floats, and stroke widths are rounded by
        // their callers.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    private static GradientDrawable shape(float radiusPx, int fillColor, int strokePx, int strokeColor) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(radiusPx);
        d.setColor(fillColor);
        // A zero width leaves the shape unframed, and the stroke colour is then unused.
        if (strokePx > 0) d.setStroke(strokePx, strokeColor);
        return d;
    }

    /** A filled rectangle with rounded corners. */
    public static GradientDrawable normalDrawable(float radius, int color) {
        return shape(dp(radius), color, 0, 0);
    }

    /** A filled rectangle with square corners. */
    public static GradientDrawable normalDrawable(int color) {
        return shape(0, color, 0, 0);
    }

    /** A frame of the given colour with rounded corners and nothing inside. */
    public static GradientDrawable frameDrawable(float strokeWidth, float radius, int strokeColor) {
        // The frame is at least one pixel wide: 0.2 dp at density 2 is 0.4, which rounds to 0 and
        // is raised to 1.
        return shape(dp(radius), Color.TRANSPARENT, Math.max(1, Math.round(dp(strokeWidth))), strokeColor);
    }

    /** A framed and filled rectangle with rounded corners. */
    public static GradientDrawable frameDrawable2(float strokeWidth, float radius, int strokeColor, int fillColor) {
        return shape(dp(radius), fillColor, Math.max(1, Math.round(dp(strokeWidth))), strokeColor);
    }

    /** As {@link #frameDrawable2(float, float, int, int)}, with the radius in pixels. */
    public static GradientDrawable frameDrawable2(float strokeWidth, int radius, int strokeColor, int fillColor) {
        return shape(radius, fillColor, Math.max(1, Math.round(dp(strokeWidth))), strokeColor);
    }

    /** A filled rectangle with its own radius (pixels) per corner: top-left, top-right, bottom-right, bottom-left. */
    public static GradientDrawable radiusThemeDrawable(float topLeft, float topRight, float bottomRight, float bottomLeft, int color) {
        GradientDrawable d = new GradientDrawable();
        // GradientDrawable wants an x and a y radius for each corner, eight values in the order
        // top-left, top-right, bottom-right, bottom-left, so each given radius is used for both.
        d.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        d.setColor(color);
        return d;
    }

    /** As above with a frame of the given width (pixels) and colour. */
    public static GradientDrawable radiusThemeDrawable(float topLeft, float topRight, float bottomRight, float bottomLeft,
                                                       int color, int strokeWidth, int strokeColor) {
        GradientDrawable d = radiusThemeDrawable(topLeft, topRight, bottomRight, bottomLeft, color);
        if (strokeWidth > 0) d.setStroke(strokeWidth, strokeColor);
        return d;
    }

    /** A gradient through the colours with rounded corners (pixels). */
    public static GradientDrawable gradientThemeDrawable(GradientDrawable.Orientation orientation, int radius, int[] colors) {
        GradientDrawable d = new GradientDrawable(orientation, colors);
        // The colours are spread evenly along the orientation, with the first colour at its start.
        d.setCornerRadius(radius);
        return d;
    }

    /** A filled circle of the given size (pixels). */
    public static GradientDrawable ovalDrawable(int color, int size) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        // The size becomes the drawable's intrinsic size, which views use when they size a
        // drawable by its own dimensions.
        d.setSize(size, size);
        return d;
    }

    /** The drawable resource as it is. */
    public static Drawable normalImageDrawable(int resId) {
        // Needs the host's app context; the drawable is resolved with that context's theme.
        return PluginRely.getAppContext().getDrawable(resId);
    }

    /** The drawable resource tinted in the colour. */
    public static Drawable frameImageColor(int resId, int color) {
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource. SRC_IN keeps the image's shape and alpha and replaces its
        // colours.
        Drawable d = normalImageDrawable(resId).mutate();
        d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return d;
    }

    /** Tints the image in the colour. */
    public static void setImageColor(ImageView view, int color) {
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** Text colours: the first when selected, the second otherwise. */
    public static ColorStateList frameSelectedColor(int selectedColor, int normalColor) {
        // The first matching state set wins, so SELECTED must come before the catch-all OTHER.
        return new ColorStateList(new int[][]{SELECTED, OTHER}, new int[]{selectedColor, normalColor});
    }

    /** A background framed and filled one way when selected and another way otherwise (sizes in pixels). */
    public static StateListDrawable frameSelectedDrawable(int strokeWidth, int radius, int selectedStroke, int selectedFill,
                                                          int normalStroke, int normalFill) {
        StateListDrawable d = new StateListDrawable();
        // Order matters here: a StateListDrawable uses the first state set that matches, and OTHER
        // matches everything.
        d.addState(SELECTED, shape(radius, selectedFill, strokeWidth, selectedStroke));
        d.addState(OTHER, shape(radius, normalFill, strokeWidth, normalStroke));
        return d;
    }

    /** As above with each state framed in its own fill colour. */
    public static StateListDrawable frameSelectedDrawable(int strokeWidth, int radius, int selectedColor, int normalColor) {
        // Frame and fill share one colour per state, so each state looks like a solid rounded
        // shape.
        return frameSelectedDrawable(strokeWidth, radius, selectedColor, selectedColor, normalColor, normalColor);
    }

    /** A switch's round thumb of the given size (pixels), filled and framed per checked state. */
    public static StateListDrawable switchThumbDrawable(int size, int checkedFill, int normalFill, int strokeWidth,
                                                        int checkedStroke, int normalStroke) {
        StateListDrawable d = new StateListDrawable();
        d.addState(CHECKED, thumb(size, checkedFill, strokeWidth, checkedStroke));
        d.addState(OTHER, thumb(size, normalFill, strokeWidth, normalStroke));
        return d;
    }

    private static GradientDrawable thumb(int size, int fill, int strokeWidth, int stroke) {
        // A corner radius of half the size turns the square into a circle: 40 pixels gives radius
        // 20.
        GradientDrawable d = shape(size / 2f, fill, strokeWidth, stroke);
        d.setSize(size, size);
        return d;
    }

    /** A switch's track of the given size (pixels) in its checked or normal colour, framed when a width is given. */
    public static StateListDrawable switchTrackDrawable(int width, int height, int checkedColor, int normalColor, int radius,
                                                        int strokeWidth, int checkedStroke, int normalStroke) {
        StateListDrawable d = new StateListDrawable();
        d.addState(CHECKED, track(width, height, checkedColor, radius, strokeWidth, checkedStroke));
        d.addState(OTHER, track(width, height, normalColor, radius, strokeWidth, normalStroke));
        return d;
    }

    private static GradientDrawable track(int width, int height, int color, int radius, int strokeWidth, int stroke) {
        GradientDrawable d = shape(radius, color, strokeWidth, stroke);
        // Sets the intrinsic size, which a switch can use to size its track.
        d.setSize(width, height);
        return d;
    }

    /** The colour with its alpha set to percent (0 to 1) of full. */
    public static int percentageAlphaColor(int color, float percent) {
        // The fraction is clamped to 0..1 and then rounded: 0.5 gives 127.5, which rounds to 128.
        return alphaColor(color, Math.round(255 * Math.max(0f, Math.min(1f, percent))));
    }

    /** The colour with its alpha set (0 to 255). */
    public static int alphaColor(int color, int alpha) {
        // Keeps the RGB bits and replaces the top byte: alpha 128 on 0xFF123456 gives 0x80123456.
        // An alpha of 300 is clamped to 255, and -5 to 0.
        return (color & 0x00FFFFFF) | (Math.max(0, Math.min(255, alpha)) << 24);
    }

    /** A theme colour with its alpha set (0 to 255). */
    public static int alphaThemeColor(int color, int alpha) {
        // Gives the same result as alphaColor.
        return alphaColor(color, alpha);
    }
}

/*
 * Static helpers used across the reader: dp-to-pixel conversion, colour alpha, the clipboard,
 * status bar height, visibility and reflective field access. Most rely on the system resources or
 * the host's app context.
 */
package com.selmero.reader.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.selmero.reader.global.rely.PluginRely;

import java.lang.reflect.Field;
import java.util.Objects;

/** The host's small helpers: sizes, visibility and reflection. */
public class Util {
    public static int dipToPixel2(float dip) {
        // Uses the system display density rather than an app context, and adds 0.5 before
        // truncating so the result rounds: 2 dp at density 2.75 is 5.5 + 0.5, giving 6 pixels.
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPixel2(int dip) {
        return dipToPixel2((float) dip);
    }

    public static int dipToPixel(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(int dp) {
        return dipToPixel2(dp);
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String text) {
        // matches needs the whole text to fit the pattern, so spaces or a country prefix fail.
        return text != null && text.matches("1\\d{10}");
    }

    /** The colour with its own alpha scaled by factor (0 to 1). */
    public static int changeAlphaColor(int color, float factor) {
        // The current alpha is the top byte: 0x80FF0000 with factor 0.5 gives alpha 64, so
        // 0x40FF0000. alphaColor clamps the result to 0..255.
        return ViewUtil.alphaColor(color, Math.round((color >>> 24) * factor));
    }

    /** Puts the text on the clipboard. */
    public static void copyText(String text) {
        // Needs the host's app context; a null text is copied as empty.
        ClipboardManager clipboard = (ClipboardManager) PluginRely.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // Reads the platform dimen when it exists, and otherwise assumes 24 dp.
        return id > 0 ? res.getDimensionPixelSize(id) : dipToPixel2(24);
    }

    public static void showViews(View... views) {
        for (View v : views) {
            if (v != null) v.setVisibility(View.VISIBLE);
        }
    }

    public static void hideViews(View... views) {
        for (View v : views) {
            if (v != null) v.setVisibility(View.GONE);
        }
    }

    /** Sets a field by name, looking through the class and its superclasses. */
    public static void setField(Object target, String name, Object value) {
        // Walks from the object's own class upward, so a field declared in a subclass wins over
        // one of the same name higher up. A name found nowhere leaves the object unchanged.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return;
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                // Rethrown unchecked, so callers need no checked handling.
                throw new IllegalStateException(e);
            }
        }
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int hash(Object... values) {
        return Objects.hash(values);
    }
}

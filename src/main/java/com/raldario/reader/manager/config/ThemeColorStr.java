/*
 * Holds a theme's colours as strings and converts them to Android colour ints on demand. Each
 * colour has a getter that returns the stored string and a same-named method that passes it
 * through getColor. getColor calls Color.parseColor and falls back to opaque white when parsing
 * fails. Nothing is cached, so every call parses again. Each string starts as #FFFFFF, so an unset
 * colour also yields white, and bgStyles is the one non-string field.
 */
package com.raldario.reader.manager.config;

import android.graphics.Color;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ThemeColorStr {
    /**
     * May stay null: it has no initializer, and setBgStyles, unlike the string setters, accepts
     * null.
     */
    private List<BgStyle> bgStyles;
    /**
     * Every colour field holds a string in Color.parseColor form, such as #RRGGBB or #AARRGGBB,
     * and defaults to opaque white.
     */
    private String editBg = "#FFFFFF";
    private String editBgFrame = "#FFFFFF";
    private String highlighting = "#FFFFFF";
    private String highlightingBgText = "#FFFFFF";
    private String menuBg = "#FFFFFF";
    private String menuLine = "#FFFFFF";
    private String menuOneText = "#FFFFFF";
    private String menuSignBg = "#FFFFFF";
    private String menuSignFg = "#FFFFFF";
    private String menuSignFgFrame = "#FFFFFF";
    private String menuThreeText = "#FFFFFF";
    private String menuTwoText = "#FFFFFF";
    private String progressBg = "#FFFFFF";
    private String progressFg = "#FFFFFF";
    private String progressIndicator = "#FFFFFF";
    private String readBg = "#FFFFFF";
    private String readFootHeadText = "#FFFFFF";
    private String readText = "#FFFFFF";
    private String windowBg = "#FFFFFF";
    private String windowBgFrame = "#FFFFFF";
    private String windowOneText = "#FFFFFF";
    private String windowTwoText = "#FFFFFF";

    /**
     * 解析颜色字符串，解析失败时返回白色
     */
    private final int getColor(String colorStr) {
        int color;
        // Example: "#FF0000" gives 0xFFFF0000 and "#80FF0000" gives 0x80FF0000, while "FF0000"
        // without the hash, or a malformed "#12", throws and lands in the white branch.
        try {
            color = Color.parseColor(colorStr);
        } catch (Throwable e) {
            color = Color.parseColor("#FFFFFF");
        }
        return color;
    }

    /**
     * Packed ARGB int for editBg, recomputed from the string on each call.
     */
    public final int editBg() {
        return getColor(this.editBg);
    }

    public final int editBgFrame() {
        return getColor(this.editBgFrame);
    }

    /**
     * Returns the stored list itself, which may be null.
     */
    public final List<BgStyle> getBgStyles() {
        return this.bgStyles;
    }

    /**
     * Raw string exactly as stored, never validated; editBg() is the parsed counterpart.
     */
    public final String getEditBg() {
        return this.editBg;
    }

    public final String getEditBgFrame() {
        return this.editBgFrame;
    }

    public final String getHighlighting() {
        return this.highlighting;
    }

    /**
     * Only the text form; the int form comes from highlightingBgText().
     */
    public final String getHighlightingBgText() {
        return this.highlightingBgText;
    }

    public final String getMenuBg() {
        return this.menuBg;
    }

    public final String getMenuLine() {
        return this.menuLine;
    }

    public final String getMenuOneText() {
        return this.menuOneText;
    }

    public final String getMenuSignBg() {
        return this.menuSignBg;
    }

    public final String getMenuSignFg() {
        return this.menuSignFg;
    }

    public final String getMenuSignFgFrame() {
        return this.menuSignFgFrame;
    }

    public final String getMenuThreeText() {
        return this.menuThreeText;
    }

    public final String getMenuTwoText() {
        return this.menuTwoText;
    }

    public final String getProgressBg() {
        return this.progressBg;
    }

    public final String getProgressFg() {
        return this.progressFg;
    }

    public final String getProgressIndicator() {
        return this.progressIndicator;
    }

    public final String getReadBg() {
        return this.readBg;
    }

    public final String getReadFootHeadText() {
        return this.readFootHeadText;
    }

    public final String getReadText() {
        return this.readText;
    }

    public final String getWindowBg() {
        return this.windowBg;
    }

    public final String getWindowBgFrame() {
        return this.windowBgFrame;
    }

    public final String getWindowOneText() {
        return this.windowOneText;
    }

    public final String getWindowTwoText() {
        return this.windowTwoText;
    }

    /**
     * Same parse-with-white-fallback path as the other int methods, so an invalid highlighting
     * string silently becomes white.
     */
    public final int highlighting() {
        return getColor(this.highlighting);
    }

    public final int highlightingBgText() {
        return getColor(this.highlightingBgText);
    }

    public final int menuBg() {
        return getColor(this.menuBg);
    }

    public final int menuLine() {
        return getColor(this.menuLine);
    }

    public final int menuOneText() {
        return getColor(this.menuOneText);
    }

    public final int menuSignBg() {
        return getColor(this.menuSignBg);
    }

    public final int menuSignFg() {
        return getColor(this.menuSignFg);
    }

    public final int menuSignFgFrame() {
        return getColor(this.menuSignFgFrame);
    }

    public final int menuThreeText() {
        return getColor(this.menuThreeText);
    }

    public final int menuTwoText() {
        return getColor(this.menuTwoText);
    }

    public final int progressBg() {
        return getColor(this.progressBg);
    }

    public final int progressFg() {
        return getColor(this.progressFg);
    }

    public final int progressIndicator() {
        return getColor(this.progressIndicator);
    }

    public final int readBg() {
        return getColor(this.readBg);
    }

    public final int readFootHeadText() {
        return getColor(this.readFootHeadText);
    }

    /**
     * Parses readText anew; a caller that needs the value repeatedly can keep the returned int.
     */
    public final int readText() {
        return getColor(this.readText);
    }

    /**
     * Stores the reference as given, with no null check and no copy.
     */
    public final void setBgStyles(List<BgStyle> bgStyles) {
        this.bgStyles = bgStyles;
    }

    /**
     * Rejects null with an exception but accepts any other text; a bad colour string only shows up
     * later, as white, when the int method parses it.
     */
    public final void setEditBg(String editBg) {
        Intrinsics.checkNotNullParameter(editBg, "<set-?>");
        this.editBg = editBg;
    }

    public final void setEditBgFrame(String editBgFrame) {
        Intrinsics.checkNotNullParameter(editBgFrame, "<set-?>");
        this.editBgFrame = editBgFrame;
    }

    public final void setHighlighting(String highlighting) {
        Intrinsics.checkNotNullParameter(highlighting, "<set-?>");
        this.highlighting = highlighting;
    }

    public final void setHighlightingBgText(String highlightingBgText) {
        Intrinsics.checkNotNullParameter(highlightingBgText, "<set-?>");
        this.highlightingBgText = highlightingBgText;
    }

    /**
     * Like every string setter here, this changes what the matching int method returns on its next
     * call, since nothing is cached.
     */
    public final void setMenuBg(String menuBg) {
        Intrinsics.checkNotNullParameter(menuBg, "<set-?>");
        this.menuBg = menuBg;
    }

    public final void setMenuLine(String menuLine) {
        Intrinsics.checkNotNullParameter(menuLine, "<set-?>");
        this.menuLine = menuLine;
    }

    public final void setMenuOneText(String menuOneText) {
        Intrinsics.checkNotNullParameter(menuOneText, "<set-?>");
        this.menuOneText = menuOneText;
    }

    public final void setMenuSignBg(String menuSignBg) {
        Intrinsics.checkNotNullParameter(menuSignBg, "<set-?>");
        this.menuSignBg = menuSignBg;
    }

    public final void setMenuSignFg(String menuSignFg) {
        Intrinsics.checkNotNullParameter(menuSignFg, "<set-?>");
        this.menuSignFg = menuSignFg;
    }

    public final void setMenuSignFgFrame(String menuSignFgFrame) {
        Intrinsics.checkNotNullParameter(menuSignFgFrame, "<set-?>");
        this.menuSignFgFrame = menuSignFgFrame;
    }

    public final void setMenuThreeText(String menuThreeText) {
        Intrinsics.checkNotNullParameter(menuThreeText, "<set-?>");
        this.menuThreeText = menuThreeText;
    }

    public final void setMenuTwoText(String menuTwoText) {
        Intrinsics.checkNotNullParameter(menuTwoText, "<set-?>");
        this.menuTwoText = menuTwoText;
    }

    public final void setProgressBg(String progressBg) {
        Intrinsics.checkNotNullParameter(progressBg, "<set-?>");
        this.progressBg = progressBg;
    }

    public final void setProgressFg(String progressFg) {
        Intrinsics.checkNotNullParameter(progressFg, "<set-?>");
        this.progressFg = progressFg;
    }

    public final void setProgressIndicator(String progressIndicator) {
        Intrinsics.checkNotNullParameter(progressIndicator, "<set-?>");
        this.progressIndicator = progressIndicator;
    }

    public final void setReadBg(String readBg) {
        Intrinsics.checkNotNullParameter(readBg, "<set-?>");
        this.readBg = readBg;
    }

    public final void setReadFootHeadText(String readFootHeadText) {
        Intrinsics.checkNotNullParameter(readFootHeadText, "<set-?>");
        this.readFootHeadText = readFootHeadText;
    }

    public final void setReadText(String readText) {
        Intrinsics.checkNotNullParameter(readText, "<set-?>");
        this.readText = readText;
    }

    public final void setWindowBg(String windowBg) {
        Intrinsics.checkNotNullParameter(windowBg, "<set-?>");
        this.windowBg = windowBg;
    }

    public final void setWindowBgFrame(String windowBgFrame) {
        Intrinsics.checkNotNullParameter(windowBgFrame, "<set-?>");
        this.windowBgFrame = windowBgFrame;
    }

    public final void setWindowOneText(String windowOneText) {
        Intrinsics.checkNotNullParameter(windowOneText, "<set-?>");
        this.windowOneText = windowOneText;
    }

    public final void setWindowTwoText(String windowTwoText) {
        Intrinsics.checkNotNullParameter(windowTwoText, "<set-?>");
        this.windowTwoText = windowTwoText;
    }

    public final int windowBg() {
        return getColor(this.windowBg);
    }

    /**
     * Frame colour for windows; it defaults to the same white as windowBg, so both ints match
     * until one is set.
     */
    public final int windowBgFrame() {
        return getColor(this.windowBgFrame);
    }

    public final int windowOneText() {
        return getColor(this.windowOneText);
    }

    public final int windowTwoText() {
        return getColor(this.windowTwoText);
    }
}

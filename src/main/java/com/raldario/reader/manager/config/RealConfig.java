/*
 * Settings bean for the reader's display options, with @JSONField naming the JSON key for most
 * fields, such as fontMax or turning. Field initializers supply the defaults that hold until a
 * value is set. Font size, side margin and line spacing each come as min/default/max triples.
 * setThemes stores the theme list and derives the night theme name from it, and toTheme later
 * searches that same list by name.
 */
package com.raldario.reader.manager.config;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.selmero.reader.fetcher.Config;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * 总配置
 */
public final class RealConfig {
    /**
     * Allowed page-turn animation ids, from the JSON key turning; the default is an empty, mutable
     * list.
     */
    @JSONField(name = "turning")
    private List<Integer> anis = new ArrayList();
    /**
     * Default click model, from clickModelDefault; it starts at 0 because it has no initializer.
     */
    @JSONField(name = "clickModelDefault")
    private int clickModel;
    @JSONField(name = "clickModels")
    private List<Integer> clickModels = new ArrayList();
    /**
     * Each theme is kept as a raw JSONObject; setThemes and toTheme read its name and isNight
     * keys.
     */
    @JSONField(name = "themes")
    private List<JSONObject> themes = new ArrayList();
    /**
     * Font size range: min 10, default 20, max 40 until changed. No setter checks that min ≤
     * default ≤ max still holds.
     */
    @JSONField(name = "fontMax")
    private int read_font_size_max = 40;
    @JSONField(name = "fontMin")
    private int read_font_size_min = 10;
    @JSONField(name = "fontDefault")
    private int read_font_size_default = 20;
    /**
     * Final and without a setter, so this class never changes it from 15.
     */
    private final int read_font_size_progress_interval = 15;
    @JSONField(name = "twoColumn")
    private boolean read_two_column = true;
    /**
     * Side margins run from 10 to 30 with 20 as the default; the JSON keys (marginMin,
     * marginDefault, marginMax) differ from the field names.
     */
    @JSONField(name = "marginDefault")
    private int margin_left_right = 20;
    @JSONField(name = "marginMin")
    private int small_margin_left_right = 10;
    @JSONField(name = "marginMax")
    private int large_margin_left_right = 30;
    /**
     * Line spacing defaults to 15, inside a range of 13 to 18.
     */
    @JSONField(name = "lineSpacingDefault")
    private int default_line_spacing = 15;
    @JSONField(name = "lineSpacingMax")
    private int large_line_spacing = 18;
    @JSONField(name = "lineSpacingMin")
    private int small_line_spacing = 13;
    /**
     * Taken from Config.getDefaultAni() whenever a RealConfig is constructed, so it reflects
     * Config at that moment until a turningDefault value replaces it.
     */
    @JSONField(name = "turningDefault")
    private int read_turn_ani = Config.getDefaultAni();
    @JSONField(name = "themeDefault")
    private String read_theme = "defaultDark";
    private String read_theme_night = "defaultDark";
    private boolean sign = true;
    private boolean signPost = true;
    private boolean signShare = true;
    private boolean themeBgStyle = false;

    public final List<Integer> getAnis() {
        return this.anis;
    }

    public final int getClickModel() {
        return this.clickModel;
    }

    public final List<Integer> getClickModels() {
        return this.clickModels;
    }

    public final int getDefault_line_spacing() {
        return this.default_line_spacing;
    }

    public final int getLarge_line_spacing() {
        return this.large_line_spacing;
    }

    public final int getLarge_margin_left_right() {
        return this.large_margin_left_right;
    }

    public final int getMargin_left_right() {
        return this.margin_left_right;
    }

    public final int getRead_font_size_default() {
        return this.read_font_size_default;
    }

    public final int getRead_font_size_max() {
        return this.read_font_size_max;
    }

    public final int getRead_font_size_min() {
        return this.read_font_size_min;
    }

    public final int getRead_font_size_progress_interval() {
        return this.read_font_size_progress_interval;
    }

    public final String getRead_theme() {
        return this.read_theme;
    }

    public final String getRead_theme_night() {
        return this.read_theme_night;
    }

    public final int getRead_turn_ani() {
        return this.read_turn_ani;
    }

    public final boolean getRead_two_column() {
        return this.read_two_column;
    }

    public final boolean getSign() {
        return this.sign;
    }

    public final boolean getSignPost() {
        return this.signPost;
    }

    public final boolean getSignShare() {
        return this.signShare;
    }

    public final int getSmall_line_spacing() {
        return this.small_line_spacing;
    }

    public final int getSmall_margin_left_right() {
        return this.small_margin_left_right;
    }

    public final boolean getThemeBgStyle() {
        return this.themeBgStyle;
    }

    public final List<JSONObject> getThemes() {
        return this.themes;
    }

    public final void setAnis(List<Integer> anis) {
        Intrinsics.checkNotNullParameter(anis, "<set-?>");
        this.anis = anis;
    }

    public final void setClickModel(int clickModel) {
        this.clickModel = clickModel;
    }

    public final void setClickModels(List<Integer> clickModels) {
        Intrinsics.checkNotNullParameter(clickModels, "<set-?>");
        this.clickModels = clickModels;
    }

    public final void setDefault_line_spacing(int default_line_spacing) {
        this.default_line_spacing = default_line_spacing;
    }

    public final void setLarge_line_spacing(int large_line_spacing) {
        this.large_line_spacing = large_line_spacing;
    }

    public final void setLarge_margin_left_right(int large_margin_left_right) {
        this.large_margin_left_right = large_margin_left_right;
    }

    public final void setMargin_left_right(int margin_left_right) {
        this.margin_left_right = margin_left_right;
    }

    public final void setRead_font_size_default(int read_font_size_default) {
        this.read_font_size_default = read_font_size_default;
    }

    public final void setRead_font_size_max(int read_font_size_max) {
        this.read_font_size_max = read_font_size_max;
    }

    public final void setRead_font_size_min(int read_font_size_min) {
        this.read_font_size_min = read_font_size_min;
    }

    public final void setRead_theme(String read_theme) {
        Intrinsics.checkNotNullParameter(read_theme, "<set-?>");
        this.read_theme = read_theme;
    }

    public final void setRead_theme_night(String read_theme_night) {
        Intrinsics.checkNotNullParameter(read_theme_night, "<set-?>");
        this.read_theme_night = read_theme_night;
    }

    public final void setRead_turn_ani(int read_turn_ani) {
        this.read_turn_ani = read_turn_ani;
    }

    public final void setRead_two_column(boolean read_two_column) {
        this.read_two_column = read_two_column;
    }

    public final void setSign(boolean sign) {
        this.sign = sign;
    }

    public final void setSignPost(boolean signPost) {
        this.signPost = signPost;
    }

    public final void setSignShare(boolean signShare) {
        this.signShare = signShare;
    }

    public final void setSmall_line_spacing(int small_line_spacing) {
        this.small_line_spacing = small_line_spacing;
    }

    public final void setSmall_margin_left_right(int small_margin_left_right) {
        this.small_margin_left_right = small_margin_left_right;
    }

    public final void setThemeBgStyle(boolean themeBgStyle) {
        this.themeBgStyle = themeBgStyle;
    }

    /**
     * Keeps the caller's list itself, then scans it in order, copies the name of the first theme
     * whose isNight is true into read_theme_night and stops. Example: day (isNight false), ink
     * (true), coal (true) gives ink. With no such theme, or an empty list, read_theme_night keeps
     * its previous value.
     */
    public final void setThemes(List<JSONObject> value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.themes = value;
        int size = value.size();
        for (int index = 0; index < size; index++) {
            // containsKey skips themes that lack isNight, but an isNight that is present with a
            // null value, or a night theme with no name, makes the checks below throw.
            if (this.themes.get(index).containsKey("isNight")) {
                Boolean bool = this.themes.get(index).getBoolean("isNight");
                Intrinsics.checkNotNullExpressionValue(bool, "value[i].getBoolean(\"isNight\")");
                if (bool.booleanValue()) {
                    String string = this.themes.get(index).getString("name");
                    Intrinsics.checkNotNullExpressionValue(string, "value[i].getString(\"name\")");
                    this.read_theme_night = string;
                    return;
                }
            }
        }
    }

    /**
     * Linear search that returns the first theme whose name equals themeName, or null when none
     * matches; a theme without a name never matches, since themeName is non-null.
     */
    public final JSONObject toTheme(String themeName) {
        Intrinsics.checkNotNullParameter(themeName, "themeName");
        for (JSONObject theme : this.themes) {
            if (Intrinsics.areEqual((Object) themeName, (Object) theme.getString("name"))) {
                return theme;
            }
        }
        return null;
    }

    /**
     * Leaves out clickModel, clickModels, the three sign flags and themeBgStyle.
     */
    public String toString() {
        return "RealConfig(anis=" + this.anis + ", themes=" + this.themes + ", read_font_size_max=" + this.read_font_size_max + ", read_font_size_min=" + this.read_font_size_min + ", read_font_size_default=" + this.read_font_size_default + ", read_font_size_progress_interval=" + this.read_font_size_progress_interval + ", read_two_column=" + this.read_two_column + ", margin_left_right=" + this.margin_left_right + ", small_margin_left_right=" + this.small_margin_left_right + ", large_margin_left_right=" + this.large_margin_left_right + ", default_line_spacing=" + this.default_line_spacing + ", large_line_spacing=" + this.large_line_spacing + ", small_line_spacing=" + this.small_line_spacing + ", read_turn_ani=" + this.read_turn_ani + ", read_theme='" + this.read_theme + "', read_theme_night='" + this.read_theme_night + "')";
    }
}

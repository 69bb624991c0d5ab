/*
 * Builds and caches the colour options of a named reading theme. The first request for a name
 * parses theme/<name>.json from the application assets into a ThemeStyle and derives colour
 * options from it; later requests return the cached object, so the file is read once per name.
 * ReaderTextView takes its text, hyperlink, selection and highlighting colours from these fields.
 */
package reader66;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.util.FileUtil;
import com.raldario.reader.app.ReaderApplication;
import com.raldario.reader.manager.config.ThemeColorStr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.options.ZLEnumOption;

import reader25.ThemeStyle;

import reader76.DrawRegion;

import reader77.PaintContext;

public final class ThemeColorSet {
    /**
     * Keyed by theme name; entries are added once and never removed.
     */
    public static final HashMap<String, ThemeColorSet> themeCache;
    public ZLColorOption highlighting;
    public ZLColorOption highlightingForeground;
    public ZLColorOption hyperlink;
    public ZLColorOption selectionBackground;
    public ZLColorOption text;
    public ThemeStyle themeColors;
    public String themeName;

    static {
        new ArrayList<>();
        themeCache = new HashMap<>();
    }

    /**
     * Option keys take the form theme:name in the Colors group; theme dark and name Text give
     * dark:Text.
     */
    public static ZLColorOption createColorOption(String theme, String name, DrawRegion drawRegion) {
        return new ZLColorOption("Colors", theme + ":" + name, drawRegion);
    }

    public static ThemeColorSet getTheme(String name) {
        HashMap<String, ThemeColorSet> hashMap = themeCache;
        ThemeColorSet themeColorSet = hashMap.get(name);
        if (themeColorSet == null) {
            themeColorSet = new ThemeColorSet();
            themeColorSet.selectionBackground = null;
            themeColorSet.highlightingForeground = null;
            themeColorSet.highlighting = null;
            themeColorSet.text = null;
            themeColorSet.hyperlink = null;
            themeColorSet.themeName = name;
            try {
                PaintContext.FillMode fillMode = PaintContext.FillMode.tile;
                new ZLEnumOption("Colors", name + ":FillMode", fillMode);
                ThemeColorStr themeColorStr = (ThemeColorStr) JSONObject.parseObject(FileUtil.read(ReaderApplication.getInstance().getAssets().open("theme/" + name + ".json")), ThemeColorStr.class);
                ThemeStyle themeStyle = new ThemeStyle(name, themeColorStr);
                themeColorSet.themeColors = themeStyle;
                createColorOption(name, "Background", new DrawRegion(themeStyle.getReadBgColor()));
                // A readFootBg of -1 is replaced by the parsed readText value, and the text option
                // is then built from readFootBg.
                if (themeStyle.readFootBg == -1) {
                    themeStyle.readFootBg = themeColorStr.readText();
                }
                int textColor = themeStyle.readFootBg;
                DrawRegion drawRegion = new DrawRegion(textColor);
                themeColorSet.text = createColorOption(name, "Text", drawRegion);
                // One highlighting region is the default for selection background, highlighting,
                // hyperlink and visited hyperlink.
                DrawRegion drawRegion2 = new DrawRegion(themeStyle.getHighlighting());
                themeColorSet.selectionBackground = createColorOption(name, "SelectionBackground", drawRegion2);
                new ZLColorOption("Colors", name.concat(":SelectionForeground"), null);
                themeColorSet.highlighting = createColorOption(name, "Highlighting", drawRegion2);
                themeColorSet.highlightingForeground = new ZLColorOption("Colors", name.concat(":HighlightingForeground"), null);
                themeColorSet.hyperlink = createColorOption(name, "Hyperlink", drawRegion2);
                createColorOption(name, "VisitedHyperlink", drawRegion2);
            } catch (IOException e) {
                e.printStackTrace();
            }
            hashMap.put(name, themeColorSet);
        }
        return themeColorSet;
    }
}

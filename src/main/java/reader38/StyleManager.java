/*
 * Owns the reader's style color and notifies listeners when it changes. The current value is read
 * from the config's style option when the class loads and kept in color. applyColor writes a new
 * value to that option and to color, redraws the pages and calls every registered StyleListener.
 * On phones it also starts UpdateStyleCoroutine on the IO dispatcher to rewrite the color files on
 * disk. setBackgroundStyle and getThemeColor work on the theme colors of the same config.
 */
package reader38;

import com.selmero.reader.callback.BaseManager;
import com.selmero.reader.global.rely.PluginRely;
import com.raldario.reader.view.ReaderMenuHelper;

import java.util.Iterator;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import reader39.ReaderPresenter2;

import kotlin.Lazy;

import reader25.ConfigManager;
import reader25.ThemeStyle;

import kotlin.jvm.internal.Intrinsics;

public final class StyleManager extends BaseManager<StyleListener> {

    /**
     * Mirror of the config style option; UpdateStyleCoroutine reads it to pick the theme whose
     * color is written to disk.
     */
    public static String color;
    public static final StyleManager instance = new StyleManager();

    static {
        Lazy settings = ConfigManager.configLazy;
        ConfigManager configManager = ConfigManager.getInstance();
        Intrinsics.checkNotNull(configManager);
        String value = configManager.readerApp.mViewOptions.styleOption.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "getValue(...)");
        color = value;
    }

    public static StyleManager getInstance() {
        return instance;
    }

    /**
     * The menu's background tiles: remembers the style name of the current theme, loads its image
     * and redraws the pages.
     */
    public static void setBackgroundStyle(String bgStyleName) {
        org.geometerplus.zlibrary.core.options.ZLStringOption option =
                new org.geometerplus.zlibrary.core.options.ZLStringOption("Options", "BgStyleName", "");
        option.setValue(bgStyleName);
        getThemeColor().applyBackground(option, null);
        ReaderMenuHelper helper = ReaderMenuHelper.getInstance();
        if (helper != null && helper.readerPresenter != null) {
            helper.readerPresenter.resetPager();
        }
    }

    public static ThemeStyle getThemeColor() {
        Lazy settings = ConfigManager.configLazy;
        ConfigManager configManager = ConfigManager.getInstance();
        Intrinsics.checkNotNull(configManager);
        ThemeStyle themeStyle = configManager.readerApp.mViewOptions.getTheme().themeColors;
        Intrinsics.checkNotNullExpressionValue(themeStyle, "themeColor");
        return themeStyle;
    }

    public final void applyColor(String color2) {
        ReaderPresenter2 readerPresenter;
        // A value equal to the current color does nothing: there is no config write, redraw,
        // notification or file update.
        if (!Intrinsics.areEqual(color, color2)) {
            Lazy settings = ConfigManager.configLazy;
            ConfigManager configManager = ConfigManager.getInstance();
            Intrinsics.checkNotNull(configManager);
            configManager.readerApp.mViewOptions.styleOption.setValue(color2);
            color = color2;

            // Pages are redrawn only when a reader presenter is open; the config and color are
            // updated either way.
            ReaderMenuHelper location = ReaderMenuHelper.getInstance();
            if (location != null && (readerPresenter = location.readerPresenter) != null) {
                readerPresenter.resetPager();
            }

            // Listeners are called in list order while the list is locked.
            synchronized (mListeners) {
                Iterator it = instance.mListeners.iterator();
                while (it.hasNext()) {
                    ((StyleListener) it.next()).onColorChanged(color2);
                }
            }
            // The file update runs only on phones and in the background, after the listeners have
            // already been told.
            if (PluginRely.isPhone()) {
                BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new UpdateStyleCoroutine(null));
            }
        }
    }
}

package reader38;

import com.selmero.reader.callback.BaseManager;
import com.selmero.reader.global.rely.PluginRely;
import com.raldario.reader.view.ReaderMenuHelper;

import java.util.Iterator;

import kotlinx.coroutines.q;
import kotlinx.coroutines.w;

import reader39.ReaderPresenter2;

import reader43.ReaderSettings;

import reader25.ConfigManager;
import reader25.ThemeStyle;

import reader54.Intrinsics;

/**
 * Owns the current reader style color and pushes changes to the config, the pager, listeners and
 * on-disk assets.
 */
public final class StyleManager extends BaseManager<StyleListener> {

    /**
     * Starts as the persisted style option, so it matches the config from class load on.
     */
    public static String color;
    public static final StyleManager instance = new StyleManager();

    static {
        ReaderSettings settings = ConfigManager.settings;
        ConfigManager configManager = ConfigManager.Companion.getInstance();
        Intrinsics.b(configManager);
        String value = configManager.readerApp.mViewOptions.styleOption.getValue();
        Intrinsics.d("getValue(...)", value);
        color = value;
    }

    public static ThemeStyle getThemeColor() {
        ReaderSettings settings = ConfigManager.settings;
        ConfigManager configManager = ConfigManager.Companion.getInstance();
        Intrinsics.b(configManager);
        ThemeStyle themeStyle = configManager.readerApp.mViewOptions.getTheme().themeColor;
        Intrinsics.d("themeColor", themeStyle);
        return themeStyle;
    }

    /**
     * A no-op when the color equals the current one, which avoids repaginating and rewriting files
     * for nothing.
     */
    public final void applyColor(String color2) {
        ReaderPresenter2 readerPresenter;
        if (!Intrinsics.a(color, color2)) {
            ReaderSettings settings = ConfigManager.settings;
            ConfigManager configManager = ConfigManager.Companion.getInstance();
            Intrinsics.b(configManager);
            configManager.readerApp.mViewOptions.styleOption.setValue(color2);
            // Updated before the pager resets and listeners run, so both read the new value from
            // color.
            color = color2;

            ReaderMenuHelper location = ReaderMenuHelper.Companion.getInstance();
            if (location != null && (readerPresenter = location.readerPresenter) != null) {
                readerPresenter.resetPager();
            }

            // Iterates under the list lock so registration changes cannot race the notification
            // loop.
            synchronized (mListeners) {
                Iterator it = instance.mListeners.iterator();
                while (it.hasNext()) {
                    ((StyleListener) it.next()).onColorChanged(color2);
                }
            }
            // Regenerating the stop-page assets happens only on phones and runs in a coroutine off
            // the caller's thread.
            if (PluginRely.isPhone()) {
                q.c(w.b_3, new UpdateStyleCoroutine(null));
            }
        }
    }
}

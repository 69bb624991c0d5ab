/*
 * Lazily creates one shared reader of the private "app_settings" preferences file and returns
 * boolean switches from it. getInstance uses double-checked locking on a volatile field, so the
 * file is opened once, on first use, and the application context must be available by then.
 */
package reader13;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldario.reader.app.ReaderApplication;

/**
 * The app's switches (such as "meta_net/requestData"), kept in the app's preferences.
 */
public final class AppSettings {
    private static volatile AppSettings instance;
    private final SharedPreferences preferences;

    private AppSettings() {
        preferences = ReaderApplication.getContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}

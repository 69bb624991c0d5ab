package reader38;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.util.FileUtil;
import com.raldario.reader.manager.config.RealConfig;

import java.io.File;

import kotlinx.coroutines.n;

import reader43.CoroutineResult;
import reader43.LoadState;
import reader43.ReaderSettings;

import reader25.ConfigManager;

import reader46.d;

import reader48.CoroutineAnnotation;
import reader48.g;

import reader53.p;

@CoroutineAnnotation(c = "com.raldario.reader.manager.style.StyleManager$updateStyle$2", f = "StyleManager.kt", l = {}, m = "invokeSuspend")
public final class UpdateStyleCoroutine extends g implements p {
    public UpdateStyleCoroutine(d completion) {
        super(completion);
    }

    @Override
    public final Object c(Object scope, Object continuation) {
        n coroutineScope = (n) scope;
        d completion = (d) continuation;
        UpdateStyleCoroutine coroutine = new UpdateStyleCoroutine(completion);
        LoadState unit = LoadState.INSTANCE;
        coroutine.f(unit);
        return unit;
    }

    @Override
    public final d e(d completion) {
        return new UpdateStyleCoroutine(completion);
    }

    // Deletes the cached .png stop images so they are rebuilt in the new style, then writes the
    // theme color to color.txt.
    @Override
    public final Object f(Object result) {
        File[] files;
        CoroutineResult.throwIfFailure(result);
        File file = new File(PathHelper.getBookStopImage());
        // listFiles returns null when the directory is missing or unreadable, and then deletion is
        // skipped.
        if ((files = file.listFiles(new ImageOrFontFilter(0))) != null) {
            for (File child : files) {
                FileUtil.deleteFileSafe(child);
            }
        }
        // Plain concatenation, so the stop-image path must already end with a separator.
        String str = PathHelper.getBookStopImage() + "color.txt";
        ReaderSettings settings = ConfigManager.settings;
        RealConfig config = ConfigManager.Companion.getConfig();
        StyleManager styleManager = StyleManager.instance;
        styleManager.getClass();
        JSONObject theme = config.toTheme(StyleManager.color);
        // If the theme is unknown, null content is passed to the writer.
        FileUtil.writePathContent(str, theme != null ? theme.getString("color") : null);
        return LoadState.INSTANCE;
    }
}

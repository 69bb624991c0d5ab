/*
 * Background job started by StyleManager.applyColor. It deletes every ".png" file in the
 * book-stop-image directory, then writes the "color" string of the theme for StyleManager.color
 * into color.txt at that path. invoke builds a fresh instance and runs its body directly. create
 * is the hook the coroutine machinery uses to get a new instance for a completion.
 */
package reader38;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.util.FileUtil;
import com.raldario.reader.manager.config.RealConfig;

import java.io.File;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.Lazy;

import reader25.ConfigManager;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

@DebugMetadata(c = "com.raldario.reader.manager.style.StyleManager$updateStyle$2", f = "StyleManager.kt", l = {}, m = "invokeSuspend")
public final class UpdateStyleCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public UpdateStyleCoroutine(Continuation completion) {
        super(2, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation completion = (Continuation) continuation;
        UpdateStyleCoroutine coroutine = new UpdateStyleCoroutine(completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new UpdateStyleCoroutine(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        File[] files;
        ResultKt.throwOnFailure(result);
        File file = new File(PathHelper.getBookStopImage());
        // ListFiles returns null when the path is not a readable directory, in which case nothing
        // is deleted.
        if ((files = file.listFiles(new ImageOrFontFilter(0))) != null) {
            for (File child : files) {
                FileUtil.deleteFileSafe(child);
            }
        }
        String str = PathHelper.getBookStopImage() + "color.txt";
        Lazy settings = ConfigManager.configLazy;
        RealConfig config = ConfigManager.getConfig();
        StyleManager styleManager = StyleManager.instance;
        styleManager.getClass();
        // The theme is looked up from the color that is current when the job runs, so a later
        // applyColor before this line changes what gets written; a null theme passes null as the
        // content.
        JSONObject theme = config.toTheme(StyleManager.color);
        FileUtil.writePathContent(str, theme != null ? theme.getString("color") : null);
        return Unit.INSTANCE;
    }
}

/*
 * A process-wide holder of an optional TtsEngine, created lazily with double-checked locking. Its
 * pause and resume set the engine's playing flag, call the synthesizer, and pass the status code
 * to reportError.
 */
package reader40;

import androidx.annotation.Nullable;

public final class TtsController {
    /**
     * volatile so that other threads see a fully built instance after the unlocked null check.
     */
    public static volatile TtsController instance;

    /**
     * Null until it is assigned from outside; pause and resume do nothing while it is null.
     */
    @Nullable
    public TtsEngine engine;

    public static TtsController getInstance() {
        if (instance == null) {
            synchronized (TtsController.class) {
                if (instance == null) {
                    TtsController ctrl = new TtsController();
                    instance = ctrl;
                }
            }
        }
        return instance;
    }

    public final void resume() {
        TtsEngine engine = this.engine;
        if (engine != null) {
            engine.playing = true;
            // playing is set before the synthesizer call, so it reads true even if resume fails.
            int result = engine.synthesizer.resume();
            engine.reportError(result, "resume");
        }
    }

    public final void pause() {
        TtsEngine engine = this.engine;
        if (engine != null) {
            engine.playing = false;
            int result = engine.synthesizer.pause();
            engine.reportError(result, "pause");
        }
    }
}

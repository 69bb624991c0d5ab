/*
 * Process-wide holder for one TtsEngine, created lazily with double-checked locking on a volatile
 * field. init builds a BaiduTtsEngine only when none exists, so a later init's context and
 * listener are ignored until release clears the engine. Every other call is forwarded when an
 * engine exists and does nothing otherwise, with isSpeaking returning false.
 */
package reader39;

import android.content.Context;

public class TtsManager {
    private static volatile TtsManager instance;
    private TtsEngine engine;

    public static TtsManager getInstance() {
        if (instance == null) {
            synchronized (TtsManager.class) {
                if (instance == null) {
                    instance = new TtsManager();
                }
            }
        }
        return instance;
    }

    private TtsManager() {
    }

    public void init(Context context, TtsListener listener) {
        if (this.engine == null) {
            this.engine = new BaiduTtsEngine(context, listener, null);
        }
    }

    public void speak(String text, String utteranceId) {
        TtsEngine ttsEngine = this.engine;
        if (ttsEngine != null) {
            ttsEngine.speak(text, utteranceId);
        }
    }

    public void pause() {
        TtsEngine ttsEngine = this.engine;
        if (ttsEngine != null) {
            ttsEngine.pause();
        }
    }

    public void resume() {
        TtsEngine ttsEngine = this.engine;
        if (ttsEngine != null) {
            ttsEngine.resume();
        }
    }

    public boolean isSpeaking() {
        TtsEngine ttsEngine = this.engine;
        if (ttsEngine != null) {
            return ttsEngine.isSpeaking();
        }
        return false;
    }

    public void release() {
        TtsEngine ttsEngine = this.engine;
        if (ttsEngine != null) {
            ttsEngine.release();
            // Clearing the field lets the next init create a fresh engine.
            this.engine = null;
        }
    }
}

/*
 * Implements TtsEngine over the Baidu SpeechSynthesizer in online mode. The constructor builds an
 * inner listener that keeps the speaking flag and forwards start, progress, finish and error
 * events to the supplied TtsListener. It then sets context, credentials, caller params and a fixed
 * speaker before initTts. speak, pause and resume each get an SDK result code, and any nonzero
 * code becomes a synthetic SpeechError with a null utterance id and the action name as its
 * description.
 */
package reader39;

import android.content.Context;
import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.util.Map;

public final class BaiduTtsEngine implements TtsEngine {
    private final String appId;
    private final String apiKey;
    private final String secretKey;
    private final Context context;
    private final TtsListener listener;
    private final SpeechSynthesizer synthesizer;
    private boolean speaking;
    private final SpeechSynthesizerListener synthesizerListener;

    public BaiduTtsEngine(Context context, TtsListener listener, Map<String, String> params) {
        this.context = context;
        this.listener = listener;
        this.appId = "YOUR_BAIDU_APP_ID";
        this.apiKey = "YOUR_BAIDU_API_KEY";
        this.secretKey = "YOUR_BAIDU_SECRET_KEY";

        SpeechSynthesizer instance = SpeechSynthesizer.getInstance();
        this.synthesizer = instance;
        this.synthesizerListener = new SpeechSynthesizerListener() {
            @Override
            public void onSpeechStart(String utteranceId) {
                Log.e("百度tts", "onSpeechStart=" + utteranceId);
                (BaiduTtsEngine.this).speaking = true;
                TtsListener listener = (BaiduTtsEngine.this).getListener();
                if (listener != null) {
                    listener.onSpeechStart(utteranceId);
                }
            }

            @Override
            public void onSpeechProgressChanged(String utteranceId, int progress) {
                TtsListener listener = (BaiduTtsEngine.this).getListener();
                if (listener != null) {
                    listener.onSpeechProgressChanged(utteranceId, progress);
                }
            }

            @Override
            public void onSpeechFinish(String utteranceId) {
                Log.e("百度tts", "onSpeechFinish=" + utteranceId);
                (BaiduTtsEngine.this).speaking = false;
                TtsListener listener = (BaiduTtsEngine.this).getListener();
                if (listener != null) {
                    listener.onSpeechFinish(utteranceId);
                }
            }

            @Override
            public void onError(String utteranceId, SpeechError error) {
                // A null error is tolerated and logged as "null,null". For example, code 5 with
                // description "x" for utterance "u1" logs "u1:error=5,x".
                Log.e("百度tts", utteranceId + ":error="
                        .concat(String.valueOf(error != null ? Integer.valueOf(error.code) : null))
                        .concat(",")
                        .concat(String.valueOf(error != null ? error.description : null)));

                (BaiduTtsEngine.this).speaking = false;
                TtsListener listener = (BaiduTtsEngine.this).getListener();
                if (listener != null) {
                    listener.onError(utteranceId, error);
                }
            }

            // Synthesis-side callbacks are ignored; only playback events reach the listener.
            @Override
            public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress, int length) {
            }

            @Override
            public void onSynthesizeStart(String utteranceId) {
            }

            @Override
            public void onSynthesizeFinish(String utteranceId) {
            }
        };

        this.synthesizer.setContext(this.context);

        this.synthesizer.setSpeechSynthesizerListener(this.synthesizerListener);

        this.synthesizer.setAppId(appId);

        this.synthesizer.setApiKey(apiKey, secretKey);

        // Caller params are applied before PARAM_SPEAKER, so the fixed speaker value overrides any
        // speaker passed in params.
        setParams(params);

        this.synthesizer.setParam(
                SpeechSynthesizer.PARAM_SPEAKER, "6602");

        // The init result is only logged; a nonzero value is not reported to the listener.
        int result = this.synthesizer.initTts(TtsMode.ONLINE);
        Log.e("baidutts", "init=" + result);
    }

    /**
     * The flag is cleared before the SDK call and stays cleared even if pause returns an error
     * code.
     */
    private final int pauseSpeaking() {
        speaking = false;
        int resp = this.synthesizer.pause();
        return resp;
    }

    /**
     * Stops any current speech before releasing the synthesizer.
     */
    private final void releaseSynthesizer() {
        this.synthesizer.stop();
        this.synthesizer.release();
    }

    /**
     * Sets the flag before resuming, whatever code resume returns.
     */
    private final int resumeSpeaking() {
        speaking = true;
        int resp = this.synthesizer.resume();
        return resp;
    }

    @Override
    public void resume() {
        int i = resumeSpeaking();
        String tag = "resume";
        reportResult(i, tag);
    }

    @Override
    public void pause() {
        int i = pauseSpeaking();
        String tag = "pause";
        reportResult(i, tag);
    }

    @Override
    public void release() {
        releaseSynthesizer();
    }

    @Override
    public void speak(String text, String utteranceId) {
        int i = speakText(text, utteranceId);
        String tag = "speak";
        reportResult(i, tag);
    }

    @Override
    public boolean isSpeaking() {
        return speaking;
    }

    public final TtsListener getListener() {
        return listener;
    }

    /**
     * A null map is ignored, and each entry is passed to the synthesizer unchanged. It can also be
     * called after init.
     */
    public final void setParams(Map<String, String> params) {
        if (params != null) {
            for (String key : params.keySet()) {
                this.synthesizer.setParam(key, (String) params.get(key));
            }
        }
    }

    /**
     * Zero means success and reports nothing. A nonzero code with no listener is dropped;
     * otherwise, for example, pause returning 7 calls onError(null, error) with code 7 and
     * description "pause".
     */
    private final void reportResult(int resultId, String action) {
        if (resultId != 0) {
            TtsListener listener = this.listener;
            if (listener == null) {
                return;
            }
            SpeechError error = new SpeechError();
            error.code = resultId;
            error.description = action;

            listener.onError(null, error);
        }
    }

    /**
     * Returns the raw SDK code without reporting it; speak() is the path that turns a nonzero code
     * into onError.
     */
    public final int speakText(String text, String utteranceId) {
        return this.synthesizer.speak(text, utteranceId);
    }
}

/*
 * Turns Baidu TTS synthesizer responses into updates of the engine's playing flag and into
 * TtsCallback calls. Every response is logged first. Start sets playing to true, while finish and
 * error set it to false, and the engine's listener, when present, then gets the matching callback.
 * A null response or any type not handled here stops after the log line.
 */
package reader40;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.SynthesizerResponse;

public final class SynthesizerListener implements SpeechSynthesizerListener {

    @NonNull
    public final TtsEngine engine;

    public SynthesizerListener(@NonNull TtsEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onSynthesizeResponse(@Nullable SynthesizerResponse p0) {
        // The callback is a final field of the engine, so reading it once per response sees the
        // same value for the whole switch.
        TtsCallback listener = engine.listener;
        Log.e("百度tts", "p0?.synthesizeType=" + (p0 == null ? null : p0.getSynthesizeType()));

        final SynthesizerResponse.SynthesizeType type = p0 == null ? null : p0.getSynthesizeType();
        if (type != null) {
            switch (type) {

                case PLAY_START:
                    Log.e("百度tts", "onSpeechStart=" + p0.getUtteranceId());
                    // playing is updated before the callback, so a listener that checks the engine
                    // sees the new state.
                    engine.playing = true;
                    if (listener != null) {
                        listener.onStart(p0.getUtteranceId());
                    }
                    break;

                case PLAY_FINISH:
                    Log.e("百度tts", "onSpeechFinish=" + (p0 == null ? null : p0.getUtteranceId()));
                    engine.playing = false;
                    // Without a listener only the flag changes.
                    if (listener == null) return;
                    listener.onFinish(p0 == null ? null : p0.getUtteranceId());
                    break;

                case SYNTHESIZE_ERROR:
                    String id = p0 == null ? null : p0.getUtteranceId();
                    SynthesizerResponse.SynthesizerError error = p0.getSynthesizerError();
                    // code stays null when the response carries no error object, and the log line
                    // then prints null.
                    Integer code = null;
                    if (error != null) {
                        code = error.getCode();
                    }
                    SynthesizerResponse.SynthesizerError error2 = p0.getSynthesizerError();
                    String message = error2 != null ? error2.getDescription() : null;
                    Log.e("百度tts", id + ":error=" + code + "," + message);
                    // Playback is marked stopped before the listener is told of the failure.
                    engine.playing = false;
                    if (listener == null) return;
                    String utteranceIdOfError = p0.getUtteranceId();
                    // The synthesizer's code and description are copied into a TtsError for the
                    // callback.
                    TtsError ttsError = new TtsError();
                    ttsError.errorCode = p0.getSynthesizerError().getCode();
                    ttsError.errorMessage = p0.getSynthesizerError().getDescription();
                    listener.onError(utteranceIdOfError, ttsError);
                    break;

                case PLAY_PROGRESS:
                    if (listener == null) return;
                    String utteranceId = p0 == null ? null : p0.getUtteranceId();
                    SynthesizerResponse.SynthesizerData data = p0.getSynthesizerData();
                    // Progress is reported as 0 when the response carries no data.
                    listener.onProgress(data == null ? 0 : data.getAudioProgress(), utteranceId);
                    break;
            }
        }
    }
}

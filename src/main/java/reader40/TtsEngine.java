/*
 * Wraps a TtsSynthesizer set up for online synthesis and routes its events, through
 * SynthesizerListener, to an optional TtsCallback. The constructor sets the credentials, speaker
 * and timeout, loads the online engine and logs the load result. reportError turns non-zero status
 * codes into onError calls.
 */
package reader40;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.ITtsError;
import com.baidu.tts.client.SpeechSynthesizer;

import reader1.TtsSynthesizer;
import kotlin.jvm.internal.Intrinsics;

public final class TtsEngine {

    /**
     * Written by SynthesizerListener and TtsController to track whether speech is currently
     * playing.
     */
    public boolean playing;

    @Nullable
    public final TtsCallback listener;

    @NonNull
    public final TtsSynthesizer synthesizer;

    public TtsEngine(@NonNull Context context, @Nullable TtsCallback listener) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.listener = listener;

        synthesizer = new TtsSynthesizer(context);
        // The listener is attached before any parameter is set, so every later synthesizer event
        // goes through SynthesizerListener.
        synthesizer.setSpeechSynthesizerListener(new SynthesizerListener(this));

        //设定在线合成的APIKey
        synthesizer.setParam(SpeechSynthesizer.PARAM_API_KEY, "YOUR_API_KEY");
        synthesizer.setParam(SpeechSynthesizer.PARAM_SECRET_KEY, "YOUR_SECRET_KEY");

        //在线发音人
        synthesizer.setParam(SpeechSynthesizer.PARAM_ONLINE_SPEAKER, "6602");
        //在线合成超时时间
        synthesizer.setParam(SpeechSynthesizer.PARAM_ONLINE_TIMEOUT, "2000");
        // The load result is only logged; a failure code does not stop construction.
        ITtsError loadResult = synthesizer.loadOnlineTts();
        Intrinsics.checkNotNullExpressionValue(loadResult, "loadOnlineTts(...)");
        LoggerProxy.d("tts", "load online result = " + loadResult.getDetailCode() + " , message = " + loadResult.getDetailMessage());
    }

    public final void reportError(int result, String errorMessage) {
        // Zero counts as success and reports nothing. Any other value, say 5 from resume, reaches
        // the listener as errorCode 5 with message "resume" and a null utterance id.
        if (result == 0) {
            return;
        }
        TtsCallback ttsListener = listener;
        if (ttsListener != null) {
            TtsError error = new TtsError();
            error.errorCode = result;
            error.errorMessage = errorMessage;
            ttsListener.onError(null, error);
        }
    }
}

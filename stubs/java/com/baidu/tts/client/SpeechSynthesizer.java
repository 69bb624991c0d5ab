// Stand-in for the Baidu TTS SDK (not the real SDK), written from its callers in this app: the
// synthesizer hands speaking on to Android's TextToSpeech and reports start, progress, finish and
// errors through the SDK listener.
package com.baidu.tts.client;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Speaks each {@link TtsEntity} with the platform engine, one after another. Progress is the number
 * of characters of the entity's text spoken so far. pause stops the engine and keeps the unspoken
 * rest of each text; resume speaks it on. Calls answer 0 for success.
 */
public class SpeechSynthesizer {
    public static final String PARAM_API_KEY = "api_key";
    public static final String PARAM_SECRET_KEY = "secret_key";
    public static final String PARAM_ACCESS_TOKEN = "access_token";
    public static final String PARAM_ONLINE_SPEAKER = "online_speaker";
    public static final String PARAM_ONLINE_TIMEOUT = "online_timeout";

    /** The engine failed or is gone. */
    private static final int ERROR_ENGINE = -1;

    private final Map<String, String> params = new HashMap<>();
    /** The entities not yet finished, in order. */
    private final List<Utterance> live = new ArrayList<>();
    private final TextToSpeech tts;
    private SpeechSynthesizerListener listener;
    private boolean ready;
    private boolean paused;
    private boolean released;
    private int seq;

    /** One entity: the engine speaks text from offset on, under key. */
    private static final class Utterance {
        final String id;
        final String text;
        int offset;
        int spoken;
        boolean started;
        String key;

        Utterance(String id, String text) {
            this.id = id;
            this.text = text == null ? "" : text;
        }
    }

    private static final class Result implements ITtsError {
        private final int code;
        private final String message;

        Result(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public int getDetailCode() {
            return code;
        }

        @Override
        public String getDetailMessage() {
            return message;
        }
    }

    public SpeechSynthesizer(Context context) {
        tts = new TextToSpeech(context.getApplicationContext() != null ? context.getApplicationContext() : context, this::onInit);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String key) {
                Utterance u = find(key);
                if (u == null || u.started) return;
                u.started = true;
                send(SynthesizerResponse.SynthesizeType.PLAY_START, u, null, null);
            }

            @Override
            public void onRangeStart(String key, int start, int end, int frame) {
                Utterance u = find(key);
                if (u == null) return;
                u.spoken = Math.min(u.text.length(), u.offset + end);
                send(SynthesizerResponse.SynthesizeType.PLAY_PROGRESS, u, new SynthesizerResponse.SynthesizerData(u.spoken), null);
            }

            @Override
            public void onDone(String key) {
                Utterance u = remove(key);
                if (u == null) return;
                u.spoken = u.text.length();
                send(SynthesizerResponse.SynthesizeType.PLAY_PROGRESS, u, new SynthesizerResponse.SynthesizerData(u.spoken), null);
                send(SynthesizerResponse.SynthesizeType.PLAY_FINISH, u, null, null);
            }

            @Override
            public void onError(String key) {
                onError(key, TextToSpeech.ERROR);
            }

            @Override
            public void onError(String key, int errorCode) {
                Utterance u = remove(key);
                if (u == null) return;
                send(SynthesizerResponse.SynthesizeType.SYNTHESIZE_ERROR, u, null,
                        new SynthesizerResponse.SynthesizerError(errorCode, "语音合成失败(" + errorCode + ")"));
            }
        });
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /** Keys, speaker and timeout of the online service; the platform engine needs none of them. */
    public synchronized int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    /** The platform engine is bound in the constructor; this only reports whether it is usable. */
    public ITtsError loadOnlineTts() {
        return released ? new Result(ERROR_ENGINE, "released") : new Result(0, "ok");
    }

    public synchronized ITtsError speak(TtsEntity entity) {
        if (released) return new Result(ERROR_ENGINE, "released");
        Utterance u = new Utterance(entity.utteranceId, entity.text);
        live.add(u);
        if (!paused) enqueue(u);
        return new Result(0, "ok");
    }

    public synchronized int pause() {
        if (released || paused) return 0;
        paused = true;
        for (Utterance u : live) {
            u.offset = u.spoken;
            u.key = null;
        }
        tts.stop();
        return 0;
    }

    public synchronized int resume() {
        if (released || !paused) return 0;
        paused = false;
        for (Utterance u : live) enqueue(u);
        return 0;
    }

    public synchronized int stop() {
        live.clear();
        paused = false;
        if (!released) tts.stop();
        return 0;
    }

    public synchronized int release() {
        if (released) return 0;
        stop();
        released = true;
        tts.shutdown();
        return 0;
    }

    private synchronized void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            for (Utterance u : new ArrayList<>(live)) {
                live.remove(u);
                send(SynthesizerResponse.SynthesizeType.SYNTHESIZE_ERROR, u, null,
                        new SynthesizerResponse.SynthesizerError(ERROR_ENGINE, "语音引擎不可用"));
            }
            return;
        }
        ready = true;
        if (tts == null) return; // called back while the constructor still runs: nothing queued yet
        tts.setLanguage(Locale.CHINA);
        if (!paused) {
            for (Utterance u : live) {
                if (u.key == null) enqueue(u);
            }
        }
    }

    /** Hands the rest of u's text to the engine; before the engine is bound it waits for onInit. */
    private void enqueue(Utterance u) {
        u.key = String.valueOf(++seq);
        int r = tts.speak(u.text.substring(Math.min(u.offset, u.text.length())), TextToSpeech.QUEUE_ADD, null, u.key);
        if (r != TextToSpeech.SUCCESS && !ready) u.key = null;
    }

    private synchronized Utterance find(String key) {
        for (Utterance u : live) {
            if (key != null && key.equals(u.key)) return u;
        }
        return null;
    }

    private synchronized Utterance remove(String key) {
        Utterance u = find(key);
        if (u != null) live.remove(u);
        return u;
    }

    private void send(SynthesizerResponse.SynthesizeType type, Utterance u, SynthesizerResponse.SynthesizerData data,
                      SynthesizerResponse.SynthesizerError error) {
        SpeechSynthesizerListener l = listener;
        if (l != null) l.onSynthesizeResponse(new SynthesizerResponse(type, u.id, data, error));
    }
}

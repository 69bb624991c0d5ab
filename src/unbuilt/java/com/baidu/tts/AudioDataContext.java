/*
 * Keeps one context per id in a shared static map. Each context holds the latest audio data, so a
 * later request with the same source text can reuse a copy of it.
 */
package com.baidu.tts;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class AudioDataContext {

    private final String tag;
    private final String id;

    private static final ConcurrentHashMap instances = new ConcurrentHashMap();
    private AudioData audioData;

    private AudioDataContext(String id) {
        tag = LogTagBuilder.buildTag("AudioDataContext", id);
        this.id = id;
    }

    public static AudioDataContext getInstance(String id) {
        AudioDataContext audioDataContext;
        // The class lock makes check-and-insert atomic, so two callers with one id get the same
        // instance.
        synchronized (AudioDataContext.class) {
            if (!instances.containsKey(id)) {
                instances.put(id, new AudioDataContext(id));
            }
            audioDataContext = (AudioDataContext)instances.get(id);
        }
        return audioDataContext;
    }


    public synchronized AudioData getAudioDataIfMatch(String text) {
        // Matches on the source text, and TextUtils.equals counts two nulls as equal. Only the
        // result of copy() is handed out, never the stored object.
        if (this.audioData != null && TextUtils.equals(this.audioData.getSource().getText(), text)) {
            return (AudioData) this.audioData.copy();
        }
        return null;
    }

    public synchronized void release() {
        // After removal, getInstance with the same id builds a fresh, empty context.
        instances.remove(id);
        this.audioData = null;
    }

    public synchronized void setAudioData(AudioData audioData) {
        this.audioData = audioData;
    }
    public synchronized void clearAudioData() {
        this.audioData = null;
    }

}

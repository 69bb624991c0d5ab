// Stand-in for the Baidu TTS SDK (not the real SDK), written from its callers in this app.
package com.baidu.tts.client;

/** One text to speak under an utterance id. */
public class TtsEntity {
    final String utteranceId;
    final String text;
    final TtsMode mode;

    public TtsEntity(String utteranceId, String text, TtsMode mode) {
        this.utteranceId = utteranceId;
        this.text = text;
        this.mode = mode;
    }
}

// Stand-in for the Baidu TTS SDK (not the real SDK), written from its callers in this app.
package com.baidu.tts.client;

/** Receives every synthesizer event (start, progress, finish, error) of an utterance. */
public interface SpeechSynthesizerListener {
    void onSynthesizeResponse(SynthesizerResponse response);
}

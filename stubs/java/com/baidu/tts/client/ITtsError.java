// Stand-in for the Baidu TTS SDK (not the real SDK), written from its callers in this app.
package com.baidu.tts.client;

/** The result of a synthesizer call: code 0 is success. */
public interface ITtsError {
    int getDetailCode();

    String getDetailMessage();
}

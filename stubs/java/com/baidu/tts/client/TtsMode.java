// Stand-in for the Baidu TTS SDK (not the real SDK), written from its callers in this app.
package com.baidu.tts.client;

/** Where speech is synthesized; the stand-in speaks every mode with the platform engine. */
public enum TtsMode {
    MIX
}

// Stand-in for the Baidu TTS SDK (not the real SDK), written from its callers in this app: the
// token-refresh callback. Nothing refreshes tokens here, so it is never called.
package com.baidu.tts.authlibrary;

public interface UpdateTokenCallback {
    void onTokenUpDate(String token);
}

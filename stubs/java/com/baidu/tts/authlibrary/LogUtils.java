// Stand-in for the Baidu TTS SDK (not the real SDK), written from its callers in this app: its log helper, a no-op.
package com.baidu.tts.authlibrary;

public final class LogUtils {
    private LogUtils() {
    }

    public static void d(String tag, String msg) {
    }
}

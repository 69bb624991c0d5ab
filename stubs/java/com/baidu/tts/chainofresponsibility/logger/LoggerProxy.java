// Stand-in for the Baidu TTS SDK (not the real SDK), written from its callers in this app: its log proxy, a no-op.
package com.baidu.tts.chainofresponsibility.logger;

public final class LoggerProxy {
    private LoggerProxy() {
    }

    public static void d(String tag, String msg) {
    }
}

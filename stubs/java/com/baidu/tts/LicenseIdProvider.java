// Stand-in for the Baidu TTS SDK (not the real SDK), written from its callers in this app: its
// licence id source; it has no licence id to give and grants nothing.
package com.baidu.tts;

import android.content.Context;

public final class LicenseIdProvider {
    private LicenseIdProvider() {
    }

    public static String getLicenseId(Context context) {
        return null;
    }
}

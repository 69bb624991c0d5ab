/*
 * Lazily resolves and caches the license file path under the app's files directory and the license
 * id. It reads the context through a weak reference, so the helper does not keep the context
 * alive.
 */
package com.baidu.tts;

import android.content.Context;

import java.io.File;
import java.lang.ref.WeakReference;

public class LicenseHelper {
    private WeakReference contextRef;
    private String licenseFilePath;
    private String licenseId;

    public LicenseHelper(WeakReference ref) {
        contextRef = ref;
    }

    private Context getContext() {
        if (contextRef == null) {
            return null;
        }
        return (Context) contextRef.get();
    }

    public String getLicenseFilePath() {
        // The path is cached only once a context is available; while the context is gone this
        // returns null and tries again on the next call.
        if (licenseFilePath == null) {
            Context context = getContext();
            if (context != null) {
                licenseFilePath = context.getFilesDir().getAbsolutePath() + File.separator + "baidu_tts_license";
            }
        }
        return licenseFilePath;
    }

    public String getLicenseId() {
        // The provider is called even when the context has been collected and is null; a null id
        // is not cached and is asked for again.
        if (licenseId == null) {
            licenseId = LicenseIdProvider.getLicenseId(getContext());
        }
        return licenseId;
    }
}

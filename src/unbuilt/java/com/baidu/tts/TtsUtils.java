/*
 * Static helpers for the TTS output directory, zero-terminated byte strings and input text checks.
 */
package com.baidu.tts;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;

public abstract class TtsUtils {
    /**
     * Returns the app's external files directory plus bds-tts with a trailing separator. It
     * returns "" when there is no context or the lookup throws, for example when
     * getExternalFilesDir returns null.
     */
    public static String getOutputDirectory() {
        Context context = TtsContextHolder.getInstance().getContext();
        if (context != null) {
            try {
                String outputPath = context.getExternalFilesDir(null).getPath() + File.separator + "bds-tts" + File.separator;
                return outputPath;
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    /**
     * Encodes with the platform default charset and appends one zero byte, so "ab" gives 3 bytes
     * and null gives just the zero byte.
     */
    public static byte[] toCStringBytes(String str) {
        if (str == null) {
            str = "";
        }
        byte[] source = str.getBytes();
        byte[] end = {(byte) 0};
        byte[] target = new byte[source.length + 1];
        System.arraycopy(source, 0, target, 0, source.length);
        System.arraycopy(end, 0, target, source.length, 1);
        return target;
    }

    /**
     * Returns null when the text is usable. The 1024 limit counts encoded bytes rather than
     * characters, so 1024 bytes pass and 1025 fail.
     */
    public static TtsErrorCode checkText(String text) {
        if (TextUtils.isEmpty(text)) {
            return TtsErrorCode.TEXT_IS_EMPTY;
        } else {
            byte[] utf8Array;
            try {
                utf8Array = text.getBytes(EncodingType.GBK.getCharsetName());
            } catch (UnsupportedEncodingException e) {
                return TtsErrorCode.TEXT_ENCODE_IS_WRONG;
            }
            if (utf8Array.length > 1024) {
                return TtsErrorCode.TEXT_IS_TOO_LONG;
            }
        }
        return null;
    }
}

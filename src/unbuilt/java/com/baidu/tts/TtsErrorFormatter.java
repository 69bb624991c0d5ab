/*
 * Renders a TtsError against the error type held by the base descriptor.
 */
package com.baidu.tts;

import android.text.TextUtils;

public class TtsErrorFormatter extends ErrorDescriptor {

    public TtsErrorFormatter(TtsErrorCode errorCode) {
        super(errorCode);
    }

    public int getErrorCode(TtsError error) {
        // The error argument is not read, so every error formatted here reports the type's code.
        return errorType.getCode();
    }

    /**
     * Example: with type part "(T)desc", error code 12, message "net", sub-code 3, sub-message
     * "timeout" and no cause, the result is "(T)desc[(12)net][(3)timeout]". Without a message,
     * only a non-zero code is appended, as "[(12)]". A cause is always added last.
     */
    public String formatMessage(TtsError error) {
        int subCode = error.getCode();
        String subMessage = error.getMessage();
        Throwable cause = error.getCause();
        String message = "(" + errorType.getCode() + ")" + errorType.getDescription();
        if (subMessage != null) {
            message += "[(" + subCode + ")" + subMessage + "]";
            int code = error.getSubCode();
            String msg = error.getSubMessage();
            if (!TextUtils.isEmpty(msg)) {
                message = message + "[(" + code + ")" + msg + "]";
            }
        } else if (subCode != 0) {
            message += ("[(" + subCode + ")]");
        }
        if (cause != null) {
            message += "[(cause)" + cause.toString() + "]";
        }
        return message;
    }
}

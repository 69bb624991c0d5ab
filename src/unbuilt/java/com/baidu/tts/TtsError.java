/*
 * Mutable error value with a code, a sub-code, messages and a cause. When a formatter is attached,
 * the detail code and message come from it instead of from the raw fields.
 */
package com.baidu.tts;

import com.baidu.tts.client.ITtsError;

public class TtsError implements ITtsError {

    private int code;

    private int subCode;

    private String message;

    private String subMessage;

    private Throwable cause;

    private TtsErrorFormatter formatter;

    public void setFormatter(TtsErrorFormatter formatter) {
        this.formatter = formatter;
    }

    public TtsErrorCode getErrorType() {
        // Null when no formatter is attached.
        if (formatter == null) {
            return null;
        }
        return formatter.getErrorType();
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getSubMessage() {
        return subMessage;
    }

    @Override
    public int getDetailCode() {
        // With a formatter this is the formatter's type code, not the stored code.
        if (formatter != null) {
            return formatter.getErrorCode(this);
        }
        return code;
    }

    @Override
    public String getDetailMessage() {
        // Without a formatter the raw message is returned, with null mapped to "".
        if (formatter != null) {
            return formatter.formatMessage(this);
        }
        if (message != null) {
            return message;
        }
        return "";
    }

    public void setCause(Throwable cause) {
        this.cause = cause;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    public int getCode() {
        return code;
    }

    public void setSubMessage(String subMessage) {
        this.subMessage = subMessage;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

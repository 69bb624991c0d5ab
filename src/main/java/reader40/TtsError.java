/*
 * Error details passed to TtsCallback: a numeric code and a message that starts out empty.
 */
package reader40;

import androidx.annotation.NonNull;

public final class TtsError {

    public int errorCode;

    @NonNull
    public String errorMessage;

    public TtsError() {
        this.errorMessage = "";
    }
}

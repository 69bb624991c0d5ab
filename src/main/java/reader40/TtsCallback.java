/*
 * Receives speech playback events, each tied to an utterance id that may be null; errors arrive as
 * a TtsError.
 */
package reader40;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface TtsCallback {

    void onStart(@Nullable String utteranceId);

    void onError(@Nullable String utteranceId, @NonNull TtsError error);

    void onProgress(int progress, @Nullable String utteranceId);

    void onFinish(@Nullable String utteranceId);
}

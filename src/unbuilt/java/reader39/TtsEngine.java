/*
 * Minimal speech-engine contract: speak with an utterance id, pause, resume, release and query
 * speaking state.
 */
package reader39;

public interface TtsEngine {
    boolean isSpeaking();

    void pause();

    void release();

    void resume();

    void speak(String str, String str2);
}

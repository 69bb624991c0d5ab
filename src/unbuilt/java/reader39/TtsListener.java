/*
 * Speech event callbacks keyed by utterance id; errors carry the Baidu SDK SpeechError type.
 */
package reader39;

import com.baidu.tts.client.SpeechError;

public interface TtsListener {
    void onError(String str, SpeechError speechError);

    void onSpeechFinish(String str);

    void onSpeechProgressChanged(String str, int i);

    void onSpeechStart(String str);
}

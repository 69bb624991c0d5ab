// Stand-in for the Baidu TTS SDK (not the real SDK), written from its callers in this app.
package com.baidu.tts.client;

/**
 * One synthesizer event: its type and utterance id, and for progress the number of characters
 * spoken so far, for an error its code and description.
 */
public class SynthesizerResponse {
    public enum SynthesizeType {
        PLAY_START, PLAY_PROGRESS, PLAY_FINISH, SYNTHESIZE_ERROR
    }

    /** An error's code and description. */
    public static class SynthesizerError {
        private final int code;
        private final String description;

        SynthesizerError(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public int getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }
    }

    /** Playback data: how many characters of the utterance's text have been spoken. */
    public static class SynthesizerData {
        private final int audioProgress;

        SynthesizerData(int audioProgress) {
            this.audioProgress = audioProgress;
        }

        public int getAudioProgress() {
            return audioProgress;
        }
    }

    private final SynthesizeType type;
    private final String utteranceId;
    private final SynthesizerData data;
    private final SynthesizerError error;

    SynthesizerResponse(SynthesizeType type, String utteranceId, SynthesizerData data, SynthesizerError error) {
        this.type = type;
        this.utteranceId = utteranceId;
        this.data = data;
        this.error = error;
    }

    public SynthesizeType getSynthesizeType() {
        return type;
    }

    public String getUtteranceId() {
        return utteranceId;
    }

    public SynthesizerData getSynthesizerData() {
        return data;
    }

    public SynthesizerError getSynthesizerError() {
        return error;
    }
}

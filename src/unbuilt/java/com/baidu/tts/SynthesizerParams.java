/*
 * Collects the options of one synthesis session and forwards speech settings to its audio and text
 * parameter objects. Pitch, tone, the combined speed and the timestamp go to both objects, while
 * setAudioSpeed and setTextSpeed each change only one. Callers therefore pick the setter by which
 * side must change. The other fields are plain values read by session components, such as the
 * buffer size used for stall reporting.
 */
package com.baidu.tts;

public class SynthesizerParams extends BaseModel {
    private final String tag;
    /**
     * Null until set, in which case MixStrategy falls back to HIGH_SPEED_NETWORK_WITHOUT_ETHER.
     */
    private NetworkMode networkMode;
    private boolean autoPlay;
    private TextSynthParams textParams;
    private AudioSynthParams audioParams;
    private String prefix;
    private String suffix;
    private String speaker;
    private String voice;
    private int sampleRateParam;
    private String language;
    private boolean enabled;

    private int concurrency;

    /**
     * Left at 0 unless set. At 0, AigcManager sends no stall reports, since they need bufferSize /
     * 100 > 0.
     */
    private int bufferSize;

    public SynthesizerParams(String sessionId) {
        tag = LogTagBuilder.buildTag("AllSynthesizerParams", sessionId);
        autoPlay = true;
        enabled = true;
        concurrency = 5;
        prefix = "";
        suffix = "";
        sampleRateParam = -1;
        // Both parameter objects start non-null, and the forwarding setters require them to stay
        // so. Only the two value getters tolerate a null object.
        audioParams = new AudioSynthParams(sessionId);
        textParams = new TextSynthParams(sessionId);
    }

    public void setAudioParams(AudioSynthParams params) {
        audioParams = params;
    }

    public void setAudioSpeed(float speed) {
        audioParams.setSpeed(speed);
    }

    public void setAudioPitch(float pitch) {
        audioParams.setPitch(pitch);
        textParams.setPitch(pitch);
    }

    public void setSpeed(float speed) {
        audioParams.setSpeed(speed);
        textParams.setSpeed(speed);
    }

    public void setAudioTone(float tone) {
        audioParams.setTone(tone);
        textParams.setTone(tone);
    }

    public int getConcurrency() {
        return concurrency;
    }

    public NetworkMode getNetworkMode() {
        return networkMode;
    }

    public TextSynthParams getTextParams() {
        return textParams;
    }

    public AudioSynthParams getAudioParams() {
        return audioParams;
    }

    /**
     * Returns "" when the audio parameters were set to null; otherwise it returns their value as
     * text via String.valueOf.
     */
    public String getAudioParamsValue() {
        if (audioParams == null) {
            return "";
        }
        return String.valueOf(audioParams.getParamValue());
    }

    public String getTextParamsValue() {
        // Uses the same null guard as the audio variant, then returns the text side's value
        // directly.
        if (textParams == null) {
            return "";
        }
        return textParams.getParamValue();
    }

    public String getSpeaker() {
        return speaker;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setTextParams(TextSynthParams params) {
        textParams = params;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setTextSpeed(float speed) {
        textParams.setSpeed(speed);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public void setAudioFormat(int format) {
        audioParams.setFormat(format);
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void setTimestamp(long timestamp) {
        // Writes the same timestamp to both sides.
        audioParams.setTimestamp(timestamp);
        textParams.setTimestamp(timestamp);
    }

    public void setSampleRateParam(int sampleRateParam) {
        this.sampleRateParam = sampleRateParam;
    }

    public void setConcurrency(int concurrency) {
        this.concurrency = concurrency;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public String getSuffix() {
        return suffix;
    }

    public int getSampleRateParam() {
        return sampleRateParam;
    }

    public void setNetworkMode(NetworkMode networkMode) {
        this.networkMode = networkMode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }


    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }
}

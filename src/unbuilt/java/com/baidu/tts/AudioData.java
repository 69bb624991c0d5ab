/*
 * Carries one chunk of synthesized audio, or a command with its error, from producer to consumer.
 * The constructor fixes the command type, source and error, and every other field starts at its
 * Java default (or 16 kHz for the sample rate) until a setter fills it. The class converts nothing
 * itself. It only stores values, except calculateDuration, which derives playback milliseconds
 * from the byte count, sample rate and, for compressed formats, bitDepth.
 */
package com.baidu.tts;

/**
 * One audio chunk or command message. AigcManager reads index and requestIndex to track buffering.
 */
public class AudioData extends BaseModel {

    /**
     * The constructor is the only place source, type and error are set, and there are no setters
     * for them, so the same instance keeps them for its whole life.
     */
    private final AudioSource source;

    private final CommandType type;

    /**
     * This field is public as well as having a getter and setter, so callers may read or overwrite
     * it directly.
     */
    public int index;

    private byte[] audioBytes;

    private byte[] extraBytes;

    private int channelCount;

    /**
     * Only the non-PCM branch of calculateDuration reads this, dividing by bitDepth / 8.0. It
     * stays 0.0 unless setBitDepth is called.
     */
    private double bitDepth;

    private int requestIndex;

    private AudioFormat outputFormat;

    private boolean interrupted;

    private boolean finished;

    private String text;

    private final TtsError error;

    private int timestamp;

    private int segmentIndex;

    private int dataOffset;

    private int chunkSize;

    private float speed;

    /**
     * The non-null default lets calculateDuration work without setSampleRate. calculateDuration
     * dereferences this field, so it must not be set to null.
     */
    private SampleRate sampleRate = SampleRate.HZ16K;

    /**
     * Fields other than these three keep Java defaults: zero numbers, null arrays and text, false
     * flags.
     */
    public AudioData(CommandType type, AudioSource source, TtsError error) {
        this.type = type;
        this.source = source;
        this.error = error;
    }

    public void setBitDepth(double bitDepth) {
        this.bitDepth = bitDepth;
    }

    public void setExtraBytes(byte[] extraBytes) {
        this.extraBytes = extraBytes;
    }

    public byte[] getAudioBytes() {
        return audioBytes;
    }

    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    public void setRequestIndex(int requestIndex) {
        this.requestIndex = requestIndex;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public float getSpeed() {
        return speed;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getSegmentIndex() {
        return segmentIndex;
    }

    public String getText() {
        return text;
    }

    public int getRequestIndex() {
        return requestIndex;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getExtraBytes() {
        return extraBytes;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public SampleRate getSampleRate() {
        return sampleRate;
    }

    public AudioSource getSource() {
        return source;
    }

    public TtsError getError() {
        return error;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    /**
     * The array reference is stored as given. A null value makes calculateDuration return 0.
     */
    public void setAudioBytes(byte[] audioBytes) {
        this.audioBytes = audioBytes;
    }

    public void setOutputFormat(AudioFormat outputFormat) {
        this.outputFormat = outputFormat;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public AudioFormat getOutputFormat() {
        return outputFormat;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public double getBitDepth() {
        return bitDepth;
    }

    public CommandType getType() {
        return type;
    }

    public void setSampleRate(SampleRate sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getDataOffset() {
        return dataOffset;
    }

    /**
     * Returns milliseconds and assumes 2 bytes per sample. For example, at 16000 Hz the byte rate
     * is 32000, so 3200 bytes of PCM is 100 ms.
     */
    public int calculateDuration(AudioFormat targetFormat) {
        // Guards the division by the byte rate.
        if (sampleRate.getRate() == 0) {
            return 0;
        }
        if (audioBytes == null) {
            return 0;
        }

        // 音频数据量 = 播放时间（s）* 通道数 * 量化位数 * 采样率频率（Hz）
        int byteRateHz = sampleRate.getRate() * 2;

        // Enum identity is compared, so any other format, including null, takes the bitDepth
        // branch.
        if (targetFormat == AudioFormat.PCM) {
            return audioBytes.length * 1000 / byteRateHz;
        } else {
            // bitDepth must be non-zero. At the default 0 the double quotient is infinite and the
            // int cast yields Integer.MAX_VALUE. With bitDepth 16 and 16000 Hz, this is 32000 / 2
            // = 16000.
            int compressedRate = (int) (byteRateHz / (bitDepth / 8.0));
            // The PCM branch uses int arithmetic. There, for example, lengths above about
            // 2,147,483 bytes overflow length * 1000.
            return (int) (audioBytes.length * 1000.0 / compressedRate);
        }
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setDataOffset(int dataOffset) {
        this.dataOffset = dataOffset;
    }

    /**
     * calculateDuration does not use speed, so its result reflects the byte count and rate only.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setText(String text) {
        this.text = text;
    }
}

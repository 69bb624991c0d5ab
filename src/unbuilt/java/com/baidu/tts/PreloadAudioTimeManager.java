/*
 * Keeps one instance per key, each counting bytes of 16 kHz and 24 kHz audio still outstanding and
 * converting them to milliseconds. update adds or subtracts bytes, the two getters convert the
 * totals to time, reset zeroes both counters, and remove unregisters the instance so the next
 * getInstance for that key builds a fresh one.
 */
package com.baidu.tts;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PreloadAudioTimeManager {

    private final AtomicLong remaining16k = new AtomicLong();
    private final AtomicLong remaining24k = new AtomicLong();

    private final String tag;
    private final String key;

    private static final ConcurrentHashMap managers = new ConcurrentHashMap<>();

    private PreloadAudioTimeManager(String key) {
        this.tag = LogTagBuilder.buildTag("PreloadAudioTimeManager", key);
        this.key = key;
    }

    /**
     * The check and the put run under the class lock, so concurrent callers with the same key get
     * the same instance.
     */
    public static PreloadAudioTimeManager getInstance(String key) {
        synchronized (PreloadAudioTimeManager.class) {
            if (!managers.containsKey(key)) {
                managers.put(key, new PreloadAudioTimeManager(key));
            }

            PreloadAudioTimeManager preloadTimeManager = (PreloadAudioTimeManager) managers.get(key);
            return preloadTimeManager;
        }
    }

    /**
     * Counts two bytes per sample. For example, 32000 bytes at 16000 Hz give 1000 ms.
     */
    private long calculateDuration(long bytesPlayed, int sampleRate) {
        return (bytesPlayed * 1000L / (sampleRate * 2L));
    }

    // 获取的是剩余合成的时间
    public synchronized int getRealRemainSynthesizeTime() {
        long h = remaining16k.get();
        long l = remaining24k.get();

        long time = calculateDuration(h, SampleRate.HZ16K.getValue()) + calculateDuration(l, SampleRate.HZ24K.getValue());
        LoggerProxy.d(tag, "getRealRemainSynthesizeTime 16k = " + remaining16k + " ,24k = " + remaining24k.get()
                + " time = " + time);

        return (int) time;
    }

    // 获取的是剩余合成的时间
    public synchronized int getRemainSynthesizeTime() {
        long h = remaining16k.get();
        long l = remaining24k.get();

        long time = calculateDuration(h, SampleRate.HZ16K.getValue()) + calculateDuration(l, SampleRate.HZ24K.getValue());
        LoggerProxy.d(tag, "getRemainSynthesizeTime 16k = " + remaining16k + " ,24k = " + remaining24k.get()
                + " time = " + time);

        // 总量小于1秒不播放
        // 最多6秒
        time = time - 1000;
        if (time >= 6 * 1000) {
            return 6000;
        }
        // 判断有没有1秒钟的可播放数据
        else if (time >= 1 * 1000) {
            return (int) time;
        }
        return 0;
    }

    public synchronized void remove() {
        managers.remove(key);
    }

    public synchronized void reset() {
        // Each counter is set to zero by adding its own negative.
        remaining16k.addAndGet(-remaining16k.get());
        remaining24k.addAndGet(-remaining24k.get());
    }

    /**
     * cur true adds the length and false subtracts it. Sample rates other than 16k and 24k are
     * ignored.
     */
    public synchronized void update(boolean cur, long length, int sampleRate) {
        if (!cur) {
            length = -length;
        }

        if (sampleRate == SampleRate.HZ16K.getValue()) {
            remaining16k.addAndGet(length);
        } else if (sampleRate == SampleRate.HZ24K.getValue()) {
            remaining24k.addAndGet(length);
        }

    }

}

/*
 * Declares the whole control surface of a read-aloud player: speed, play and pause, state checks,
 * and total, current and buffered durations in long units. It also covers seeking within a chapter
 * or to a chapter index and position, moving to the next or previous chapter, and registering
 * screens as IAudioPlayerListener. The chapter indexes refer to the list that getPlayerList
 * returns.
 */
package com.selmero.reader.interfaces;

import android.os.Bundle;

import com.selmero.reader.model.bean.Chapter;

import java.util.List;

/** The controls of a read-aloud player, as the host's player screen drives it. */
public interface IReadVoicedControl {
    void setSpeed(float speed);

    float getSpeed();

    void playerOrPause(boolean autoPlay);

    boolean isRelease();

    boolean isPrepare();

    boolean isPlaying();

    long getDuration();

    long getCurrentDuration();

    long getBufferedDuration();

    void seekTo(long progress);

    void jumpPlayer(boolean autoPlay);

    void close(boolean isCover);

    void setData(Bundle data);

    void prepare();

    void next();

    void previous();

    void startPlayPosition(int chapterIndex, long position);

    List<Chapter> getPlayerList();

    void seekToIndex(int chapterIndex, long position);

    void seekToTAG(int sendId);

    void registerPlayerListener(IAudioPlayerListener listener);

    void unRegisterPlayerListener(IAudioPlayerListener listener);
}

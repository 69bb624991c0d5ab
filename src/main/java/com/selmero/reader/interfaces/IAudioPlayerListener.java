/*
 * Declares three callbacks a player sends to its registered screens: the current PlayerInfo, the
 * play or pause state for the button, and release with a cover flag.
 */
package com.selmero.reader.interfaces;

import com.selmero.reader.model.bean.PlayerInfo;

/** What a player's screen hears from the player: what is playing, play/pause state, release. */
public interface IAudioPlayerListener {
    void playerInfo(PlayerInfo info);

    void updatePlayPauseButton(boolean playing);

    void release(boolean cover);
}

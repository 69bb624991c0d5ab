/*
 * Holds one app-wide focus request for speech playback. requestAudioFocus records the listener,
 * asks AudioManager for full focus and answers at once with allow or refuse. The system later
 * calls onFocusChange, which passes gains and losses on to the latest listener.
 * abandonAudioFocusRequest hands the request back and drops the listener, so later focus events
 * reach nobody.
 */
package com.selmero.reader.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.interfaces.IAudioFocusListener;

/**
 * Audio focus for speech playback: a request tells the listener whether it may play (allow or
 * refuse), and later when it must pause (focus lost) or may play again (focus back).
 */
public class AudioFocusUtil {
    private static AudioFocusUtil instance;
    private AudioFocusRequest request;
    private IAudioFocusListener listener;

    public static synchronized AudioFocusUtil getInstance() {
        if (instance == null) instance = new AudioFocusUtil();
        return instance;
    }

    public void requestAudioFocus(IAudioFocusListener focusListener) {
        listener = focusListener;
        AudioManager am = audioManager();
        // Without an app context there is no AudioManager to ask, so playback is allowed without
        // holding focus.
        if (am == null) {
            focusListener.allow();
            return;
        }
        // The request is kept so that abandonAudioFocusRequest can hand back the same object the
        // system was given.
        request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build())
                .setOnAudioFocusChangeListener(this::onFocusChange)
                .build();
        if (am.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) focusListener.allow();
        else focusListener.refuse();
    }

    public void abandonAudioFocusRequest() {
        AudioManager am = audioManager();
        if (am != null && request != null) am.abandonAudioFocusRequest(request);
        request = null;
        listener = null;
    }

    private void onFocusChange(int change) {
        IAudioFocusListener l = listener;
        if (l == null) return;
        // Negative changes are the loss kinds (permanent, transient, and transient with ducking),
        // and all of them pause. Transient gains and other positive values are ignored.
        if (change == AudioManager.AUDIOFOCUS_GAIN) l.player();
        else if (change < 0) l.pause();
    }

    private static AudioManager audioManager() {
        Context context = PluginRely.getAppContext();
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}

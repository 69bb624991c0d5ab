/*
 * Drives text-to-speech playback for the reader through the shared TtsEngine, behind the
 * IReadVoicedControl player interface. Public calls only post messages to a TtsWorker bound to its
 * own background thread, so engine init, speaking, pausing and release run one at a time in
 * arrival order. Engine callbacks and worker results are posted to a main-thread handler that
 * updates the registered IAudioPlayerListener. The expected order is prepare() to init the engine,
 * setData() to stage the text bundle, then startPlayPosition() to request audio focus, whose
 * allow() callback starts the staged text; close() releases the engine and gives up focus.
 */
package com.raldario.reader.tts;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.baidu.tts.client.SpeechError;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.interfaces.IAudioFocusListener;
import com.selmero.reader.interfaces.IAudioPlayerListener;
import com.selmero.reader.interfaces.IReadVoicedControl;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.model.bean.PlayerInfo;
import com.selmero.reader.util.AudioFocusUtil;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.NetUtil;
import com.raldario.reader.app.ReaderApplication;

import java.util.List;

import speech.SpeechCallback;
import speech.TtsEngine;

/**
 * 文本的TTS朗读类
 */
public class TtsStrManager implements IReadVoicedControl {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built manager.
     */
    private static volatile TtsStrManager instance=null;
    private final TtsWorker worker;

    /**
     * Private so only getInstance builds it; construction starts a background thread whose looper
     * the worker is bound to, so engine work never runs on the caller's thread.
     */
    private TtsStrManager(){
        //创建一个线程
        HandlerThread handlerThread = new HandlerThread("tts_str_thread");
        // The thread has to be started before getLooper, which waits until the thread's looper
        // exists.
        handlerThread.start();
        worker = new TtsWorker(handlerThread.getLooper());
    }

    //单例
    public static TtsStrManager getInstance() {
        // The outer check skips locking once the instance exists; the inner one, under the lock,
        // stops two threads that both saw null from each building a manager.
        if(instance==null) {
            synchronized (TtsStrManager.class) {
                if(instance==null) {
                    instance = new TtsStrManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only asks for audio focus; playback begins when focusListener.allow() posts the bundle
     * staged by setData, so setData has to come first.
     */
    @Override
    public void startPlayPosition(int position, long jumpDur) {
        //请求音乐焦点
        AudioFocusUtil.getInstance().requestAudioFocus(focusListener);
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentDuration() {
        return 0;
    }

    @Override
    public long getBufferedDuration() {
        return 0;
    }

    @Override
    public void previous() {
    }

    @Override
    public void next() {
    }

    /**
     * Sends type 0, which the worker treats as a toggle: if the engine is speaking it pauses and
     * reports false, otherwise it resumes and reports true.
     */
    @Override
    public void playerOrPause(boolean isPlaying) {
        worker.requestPlayPause(0);
    }

    @Override
    public void seekTo(long jump) {
    }

    @Override
    public void seekToIndex(int pos, long jumpDur) {
    }

    @Override
    public void seekToTAG(int tag) {
    }

    @Override
    public void setSpeed(float speed) {
    }

    @Override
    public float getSpeed() {
        return 0;
    }

    @Override
    public boolean isRelease() {
        return false;
    }

    /**
     * The release is only queued on the worker thread while focus is abandoned at once on the
     * caller's thread, so focus can be gone before the engine has stopped.
     */
    @Override
    public void close(boolean isCloseAudioPager) {
        worker.releaseEngine();
        //放弃音乐焦点
        AudioFocusUtil.getInstance().abandonAudioFocusRequest();
    }

    @Override
    public void registerPlayerListener(IAudioPlayerListener listener) {
        worker.setListener(listener);
    }

    /**
     * Clears whatever listener is registered, whether or not it is the one passed in.
     */
    @Override
    public void unRegisterPlayerListener(IAudioPlayerListener listener) {
        worker.setListener(null);
    }

    /**
     * The bundle should carry the keys utteranceId and playerTxt, read when the worker handles
     * MSG_START_PLAY; it stays pending until audio focus is granted.
     */
    @Override
    public void setData(Bundle data) {
        worker.setPendingBundle(data);
    }

    /**
     * Turns true as soon as the worker handles the init message, just before TtsEngine.init is
     * called.
     */
    @Override
    public boolean isPrepare() {
        return worker.engineReady;
    }

    @Override
    public void prepare() {
        worker.initEngine();
    }

    @Override
    public List<Chapter> getPlayerList() {
        return null;
    }

    @Override
    public void jumpPlayer(boolean jump) {
    }

    /**
     * Audio focus events steer playback: a grant starts the staged text, a loss sends an explicit
     * pause (type 2), and a refusal only shows a toast.
     */
    private final IAudioFocusListener focusListener = new IAudioFocusListener() {
        @Override
        public void player() {

        }

        /**
         * 允许播放
         */
        @Override
        public void allow() {
            worker.startPendingPlay();
        }

        /**
         * 焦点丢失，暂停
         */
        @Override
        public void pause() {
            worker.requestPlayPause(2);
        }

        @Override
        public void refuse() {
            PluginRely.showToast("关闭其他声音后播放");
        }
    };

    /**
     * The same constants serve two handlers: this worker treats INIT, START_PLAY, REQ_PLAY_PAUSE
     * and RELEASE as commands, while callbackHandler treats START_PLAY, REQ_PLAY_PAUSE, ERROR,
     * UPDATE_PROGRESS and SPEECH_FINISH as listener notifications.
     */
    public static class TtsWorker extends Handler {

        private static final String TAG = "TtsStrManager";

        public static final int MSG_INIT_ENGINE = 11;
        public static final int MSG_REQ_PLAY_PAUSE = 14;
        public static final int MSG_RELEASE_ENGINE = 15;
        public static final int MSG_SPEECH_FINISH = 19;
        public static final int MSG_UPDATE_PROGRESS = 20;
        public static final int MSG_START_PLAY = 21;
        public static final int MSG_ERROR = 23;

        /**
         * Written on the worker thread and read by isPrepare on other threads, hence volatile;
         * every command except init is dropped with a log while it is false.
         */
        public volatile boolean engineReady = false;
        /**
         * Id and text of the utterance now being spoken; the progress callback reads playerText to
         * report its length.
         */
        private String utteranceId;
        private String playerText;
        /**
         * Set by setPendingBundle and consumed once by startPendingPlay, which nulls it after
         * posting.
         */
        private Bundle pendingBundle;
        private IAudioPlayerListener listener;

        public TtsWorker(Looper looper) {
            super(looper);
        }

        /**
         * Bound to the main looper so listener methods run on the main thread; each case does
         * nothing when no listener is registered.
         */
        private final Handler callbackHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Uses the utterance id as the book id and marks the button as playing; this
                    // can arrive twice per utterance, from the worker before speak and from the
                    // engine's onSpeechStart.
                    case MSG_START_PLAY:
                        if (listener != null) {
                            PlayerInfo pi = new PlayerInfo();
                            pi.setBookId((String) msg.obj);
                            listener.playerInfo(pi);
                            listener.updatePlayPauseButton(true);
                        }
                        break;
                    case MSG_REQ_PLAY_PAUSE:
                        if (listener != null) {
                            boolean playing = msg.getData().getBoolean("player");
                            listener.updatePlayPauseButton(playing);
                        }
                        break;
                    // The button is reset before the error goes out as a (code, message) pair;
                    // code is -1 for the offline case and 0 when the engine gave no error object.
                    case MSG_ERROR:
                        if (listener != null) {
                            listener.updatePlayPauseButton(false);
                            int code = msg.getData().getInt("code");
                            String message = msg.getData().getString("msg");
                            listener.playerError(new Pair<>(code, message));
                        }
                        break;
                    case MSG_UPDATE_PROGRESS:
                        if (listener != null) {
                            listener.updateProgress(msg.arg1, msg.arg2);
                        }
                        break;
                    case MSG_SPEECH_FINISH:
                        if (listener != null)
                            listener.updateMediaItem(0, 1, null);
                        break;
                }

            }
        };

        //合成引擎的回调，转发到主线程
        private final SpeechCallback synthCallback = new SpeechCallback() {
            @Override
            public void onSpeechStart(String utteranceId) {
                Message message = callbackHandler.obtainMessage(MSG_START_PLAY);
                message.obj = utteranceId;
                callbackHandler.sendMessage(message);
            }

            @Override
            public void onSpeechProgressChanged(String utteranceId, int progress) {
                Message message = callbackHandler.obtainMessage(MSG_UPDATE_PROGRESS);
                message.arg1 = progress;
                // arg2 carries the full text length so the listener can scale progress, e.g.
                // progress 30 on a 120-character text gives updateProgress(30, 120); with no text
                // arg2 stays 0.
                if (playerText != null)
                    message.arg2 = playerText.length();
                message.obj = utteranceId;
                callbackHandler.sendMessage(message);
            }

            @Override
            public void onSpeechFinish(String utteranceId) {
                callbackHandler.sendMessage(callbackHandler.obtainMessage(MSG_SPEECH_FINISH, utteranceId));

            }

            @Override
            public void onError(String utteranceId, SpeechError error) {
                Message message = callbackHandler.obtainMessage(MSG_ERROR);
                message.getData().putString("utteranceId", utteranceId);
                // A null error is passed on as code 0 with a null message.
                message.getData().putInt("code", error != null ? error.code : 0);
                message.getData().putString("msg", error != null ? error.description : null);
                callbackHandler.sendMessage(message);
            }
        };

        public void setListener(IAudioPlayerListener listener) {
            this.listener = listener;
        }

        public void initEngine() {
            sendEmptyMessage(MSG_INIT_ENGINE);
        }

        /**
         * type is boxed into msg.obj: 1 means play, 2 means pause, any other value toggles.
         */
        public void requestPlayPause(int type) {
            sendMessage(obtainMessage(MSG_REQ_PLAY_PAUSE, type));
        }

        /**
         * Does nothing when no bundle is staged; clearing it after posting means a second focus
         * grant cannot replay the same text.
         */
        public void startPendingPlay() {
            if (pendingBundle == null) return;
            Message message = obtainMessage(MSG_START_PLAY);
            message.setData(pendingBundle);
            sendMessage(message);
            pendingBundle = null;
        }


        public void releaseEngine() {
            sendEmptyMessage(MSG_RELEASE_ENGINE);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_ENGINE: {
                    // Marking ready before init makes repeated init messages no-ops; the return
                    // leaves handleMessage entirely, not just the switch.
                    if (engineReady) {
                        return;
                    }
                    engineReady = true;
                    TtsEngine.getInstance().init(ReaderApplication.getInstance(), synthCallback);
                }
                break;
                case MSG_START_PLAY: {
                    if (!engineReady) {
                        Logger.E(TAG, "Engine未初始化");
                        return;
                    }
                    //取出朗读的id与文本
                    utteranceId = msg.getData().getString("utteranceId");
                    playerText = msg.getData().getString("playerTxt");
                    //如果网络不可用
                    if (NetUtil.isNetInvalid()) {
                        // Offline: report code -1 and clear the current text and id without
                        // calling speak.
                        Message message = callbackHandler.obtainMessage(MSG_ERROR);
                        message.getData().putString("utteranceId", utteranceId);
                        message.getData().putInt("code", -1);
                        message.getData().putString("msg", "网络异常");
                        callbackHandler.sendMessage(message);
                        utteranceId = null;
                        playerText = null;
                        return;
                    }
                    // The listener hears that playback started before speak is called, so the
                    // button flips without waiting for the engine.
                    callbackHandler.sendMessage(callbackHandler.obtainMessage(MSG_START_PLAY, utteranceId));
                    //朗读文本
                    TtsEngine.getInstance().speak(playerText, utteranceId);
                }
                break;
                case MSG_REQ_PLAY_PAUSE: {
                    if (!engineReady) {
                        Logger.E(TAG, "Engine未初始化");
                        return;
                    }
                    // msg.obj holds a boxed int here, since requestPlayPause is the only sender of
                    // this command to the worker.
                    int type = (int) msg.obj;
                    boolean player;//是否播放
                    // Trace: type 1 while idle resumes and reports true; type 2 reports false and
                    // pauses only if speaking; type 0 from playerOrPause flips whatever state the
                    // engine is in.
                    if (type == 1) {//播放
                        if (!TtsEngine.getInstance().isSpeaking()) {//若当前未播放，则播放
                            TtsEngine.getInstance().resume();
                            player = true;
                        } else {//当前已在播放
                            player = false;
                        }
                    } else if (type == 2) {//暂停
                        if (TtsEngine.getInstance().isSpeaking()) {
                            TtsEngine.getInstance().pause();
                        }
                        player = false;
                    }
                    //没有设置类型则直接切换 state
                    else {
                        if (!TtsEngine.getInstance().isSpeaking()) {
                            TtsEngine.getInstance().resume();
                            player = true;
                        } else {
                            TtsEngine.getInstance().pause();
                            player = false;
                        }
                    }
                    // Each branch reports the resulting state to the main thread, even when
                    // nothing changed.
                    Message message = callbackHandler.obtainMessage(MSG_REQ_PLAY_PAUSE);
                    message.getData().putString("utteranceId", utteranceId);
                    message.getData().putBoolean("player", player);
                    callbackHandler.sendMessage(message);
                }
                break;
                case MSG_RELEASE_ENGINE: {
                    if (!engineReady) {
                        Logger.E(TAG, "Engine未初始化");
                        return;
                    }
                    //是否正在播放
                    if (TtsEngine.getInstance().isSpeaking()) {
                        // Pausing first lets the listener see a not-playing state before release;
                        // nothing is reported when the engine was already quiet.
                        TtsEngine.getInstance().pause();
                        Message message = callbackHandler.obtainMessage(MSG_REQ_PLAY_PAUSE);
                        message.getData().putString("utteranceId", utteranceId);
                        message.getData().putBoolean("player", false);
                        callbackHandler.sendMessage(message);
                    }
                    //释放
                    TtsEngine.getInstance().release();
                    // Clearing the flag lets a later prepare() initialize the engine again.
                    engineReady = false;
                    utteranceId = null;
                    playerText = null;
                }
                break;
            }
        }

        /**
         * Called from setData on the caller's thread; a newer bundle replaces one not yet started.
         */
        public void setPendingBundle(Bundle pendingBundle) {
            this.pendingBundle = pendingBundle;
        }
    }


}

/*
 * Tracks audio chunks that have arrived but are not yet consumed, keyed by chunk index, and
 * decides when to ask the state callback for the next request through requestAigc. onAudioData
 * records a chunk and may issue the next request; onAudioConsumed removes one and may resume
 * requesting once the backlog is below 600. Both report the running flag to the callback. When the
 * buffer size is at least 100, both also send play_stuck_status messages through the data
 * listener. The public methods are synchronized on the instance and share lastIndex,
 * mCurrentReqIdx and the pending map.
 */
package com.baidu.tts;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AigcManager {
    private int lastIndex;
    private boolean isRunning;
    /**
     * Request index expected next. It is set to lastIndex + 1 only when requestAigc returned no
     * error.
     */
    private int mCurrentReqIdx;
    private final String tag;
    private final String sessionId;
    private final SynthesizerParams synthParams;
    private StateCallback stateCallback;
    private final DataListener dataListener;
    /**
     * Insertion-ordered and synchronized. A repeated chunk index replaces its entry instead of
     * raising the count.
     */
    private final Map pendingData;

    public AigcManager(String sessionId, SynthesizerParams synthParams, StateCallback callback, DataListener listener) {
        tag = LogTagBuilder.buildTag("AigcManager", sessionId);
        this.sessionId = sessionId;
        this.synthParams = synthParams;
        stateCallback = callback;
        dataListener = listener;
        pendingData = Collections.synchronizedMap(new LinkedHashMap());
    }

    private void resetState() {
        isRunning = false;
        lastIndex = 0;
        mCurrentReqIdx = 0;
        pendingData.clear();
        notifyState();
    }

    private void notifyState() {
        stateCallback.onRunningStateChanged(isRunning);
    }

    public synchronized void onAudioData(AudioData audioData) {
        isRunning = true;
        int currentAudioIndex = audioData.getIndex();
        pendingData.put(currentAudioIndex, audioData);
        int requestIdx = audioData.getRequestIndex();
        LoggerProxy.d(tag, "size " + pendingData.size() + " , idx " + requestIdx + " , mCurrentReqIdx " + mCurrentReqIdx + " , index " + currentAudioIndex);
        //卡顿监控
        int bufferSize = synthParams.getBufferSize();
        // Active only when bufferSize is at least 100, with a threshold of bufferSize / 100
        // chunks; for example, 500 sends status 2 when exactly 5 chunks are pending. A negative
        // chunk index also sends it.
        if (bufferSize / 100 > 0 && (pendingData.size() == (bufferSize / 100) || currentAudioIndex < 0)) {
            AudioData stuckStatusCallbackAudioData = new AudioData(CommandType.PLAY_STUCK_STATUS, audioData.getSource(), null);
            JSONObject json = new JSONObject();
            try {
                json.put("play_stuck_status", 2);
                stuckStatusCallbackAudioData.setText(json.toString());
                dataListener.onData(stuckStatusCallbackAudioData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // More than 600 pending chunks or a non-positive request index stops requesting. lastIndex
        // still records the index, so onAudioConsumed can resume once the backlog drains.
        if (pendingData.size() > 600 || requestIdx <= 0) {
            lastIndex = requestIdx;
            this.isRunning = false;
            notifyState();
            return;
        }
        // Another chunk of a request already handled only re-notifies and issues no new request.
        if (lastIndex == requestIdx) {
            notifyState();
            return;
        }
        lastIndex = requestIdx;
        //获取异常，不自增
        TtsError error = fetchError();
        if (error != null) {
            LoggerProxy.d(tag, "requestAigc put errorCode =  " + error.getDetailCode() + " message = " + error.getDetailMessage());
        } else {
            mCurrentReqIdx = lastIndex + 1;
        }
        notifyState();
    }

    public synchronized void reset() {
        resetState();
    }

    public synchronized void onAudioConsumed(AudioData audioData) {
        int currentAudioIndex = audioData.getIndex();
        LoggerProxy.d(tag, "size " + pendingData.size() + " , isRunning " + this.isRunning
                + " , idx " + lastIndex + " , mCurrentReqIdx "
                + mCurrentReqIdx + " , current idx " + audioData.getRequestIndex() + " , index " + currentAudioIndex);
        // Resumes only when stopped, some request has been seen, the last seen index equals the
        // expected one and fewer than 600 chunks are pending. Example: mCurrentReqIdx is 3 and a
        // chunk of request 3 arrives with 601 pending, so lastIndex becomes 3 and running stops. A
        // later consumption that sees 599 pending requests again and, on success, sets
        // mCurrentReqIdx to 4.
        if (!isRunning && lastIndex > 0 && lastIndex == mCurrentReqIdx && pendingData.size() < 600) {
            //获取异常，不自增
            TtsError error = fetchError();
            if (error != null) {
                LoggerProxy.d(tag, "requestAigc countDown errorCode =  " + error.getDetailCode() + " message = " + error.getDetailMessage());
            } else {
                mCurrentReqIdx = lastIndex + 1;
                isRunning = true;
            }
            notifyState();
        }
        pendingData.remove(currentAudioIndex);
        //卡顿监控 ，当缓存音频数为0
        int bufferSize = synthParams.getBufferSize();
        // Status 1 is sent when the last pending chunk has been consumed after at least one
        // request, under the same bufferSize rule as on arrival.
        if (bufferSize / 100 > 0 && pendingData.size() == 0 && lastIndex > 0) {
            AudioData stuckStatusCallbackAudioData = new AudioData(CommandType.PLAY_STUCK_STATUS, audioData.getSource(), null);
            JSONObject json = new JSONObject();
            try {
                json.put("play_stuck_status", 1);
                stuckStatusCallbackAudioData.setText(json.toString());
                dataListener.onData(stuckStatusCallbackAudioData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized TtsError fetchError() {
        return stateCallback.requestAigc();
    }
}

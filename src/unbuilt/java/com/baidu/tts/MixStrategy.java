/*
 * Decides whether the current network suits the configured network mode, syncing that mode from
 * the synthesizer parameters on each check. setSynthParams must be called first; without it the
 * check throws inside the try and returns false.
 */
package com.baidu.tts;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;

public class MixStrategy {

    private final String tag;
    private SynthesizerParams synthParams;
    private NetworkMode currentMode;

    public MixStrategy(String sessionId) {
        tag = LogTagBuilder.buildTag("MixStrategy", sessionId);
    }

    public void setSynthParams(SynthesizerParams synthParams) {
        this.synthParams = synthParams;
    }

    /**
     * Returns false when there is no connection, for an unlisted mode and on any exception.
     * DEFAULT needs Wi-Fi, HIGH_SPEED_NETWORK_WITHOUT_ETHER needs a high-speed network, and
     * HIGH_SPEED_NETWORK also accepts Ethernet.
     */
    public boolean shouldUseMode() {
        try {
            boolean isModeChanged = updateMode();
            LoggerProxy.d(tag, "isModeChanged: " + isModeChanged);
            NetworkDetector detector = NetworkDetector.getInstance();
            if (!detector.isConnected()) {
                return false;
            }
            LoggerProxy.d(tag, "detector.isNetworkTypeWifi(): " + detector.isNetworkTypeWifi() + ","
                    + "detector.isNetworkTypeEther():" + detector.isNetworkTypeEther() + ",detector.isHighSpeedNetwork():"
                    + detector.isHighSpeedNetwork() + " mOldMode: " + currentMode);
            if (currentMode == NetworkMode.DEFAULT) {
                return detector.isNetworkTypeWifi();
            }

            if (currentMode == NetworkMode.HIGH_SPEED_NETWORK_WITHOUT_ETHER) {
                return detector.isHighSpeedNetwork();
            }

            if (currentMode == NetworkMode.HIGH_SPEED_NETWORK) {
                return detector.isHighSpeedNetwork() || detector.isNetworkTypeEther();
            }
        } catch (Exception e) {
            LoggerProxy.d(tag, e.toString());
        }

        return false;
    }

    /**
     * Returns true when the mode changed. The first call defaults to
     * HIGH_SPEED_NETWORK_WITHOUT_ETHER if no mode is set; after that, a null mode keeps the
     * current one.
     */
    private boolean updateMode() {
        NetworkMode mode = synthParams.getNetworkMode();
        if (currentMode == null) {
            if (mode == null) {
                currentMode = NetworkMode.HIGH_SPEED_NETWORK_WITHOUT_ETHER;
            } else {
                currentMode = mode;
            }
            return true;
        }
        if (mode == null || currentMode == mode) {
            return false;
        }
        currentMode = mode;
        return true;
    }
}

/*
 * Records the timestamps of one synthesis request and turns them into a JSON report of elapsed
 * intervals. Callers fill the fields through the setters as each stage happens, attach either an
 * online or an offline nested record, and call toJson afterwards. toJson subtracts the stored
 * timestamps, so its intervals are only meaningful once both ends have been set. A timestamp left
 * unset stays 0; the code treats 0 as "not recorded" when choosing which interval to report.
 */
package com.baidu.tts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合成统计类
 */
public class SynthesizeStatistics {

    /**
     * Like text and instanceId, only written out by toJson; nothing here reads it back.
     */
    private String sn;
    private String text;
    private String instanceId;

    // 开始合成的时间
    private long beginSynthesizeTime;

    // 完成gbk解码的时间
    private long gbkCodeEndTime;

    // 是否写入第一条数据, 保存开始写入的时间
    private long synthesizeStartTime;

    // 第一条数据到达时间
    private long firstDataArriveTime;

    // 在线合成相关的统计
    private OnlineTimeStatistics onlineStatistics;

    // 离线合成相关的统计
    private OfflineTimeStatistics offlineStatistics;

    /**
     * Timestamps of the network stage of an online synthesis. The outer toJson reads them through
     * the getters and also embeds this object's own toJson output.
     */
    public static class OnlineTimeStatistics {
        // 开始连接时间
        private long beginConnectTime;

        // 连接建立时间
        private long connectionSetupTime;

        // 数据发送时间
        private long sendDataToServerTime;

        // 收到第一条服务器返回
        private long firstReceiveDataTime;

        public long getBeginConnectTime() {
            return beginConnectTime;
        }

        public long getConnectionSetupTime() {
            return connectionSetupTime;
        }

        public long getFirstReceiveDataTime() {
            return firstReceiveDataTime;
        }

        public long getSendDataToServerTime() {
            return sendDataToServerTime;
        }

        /**
         * "firstConnect" is true only when a connect start was recorded, and the two connection
         * intervals are added only in that case. For example, begin 100, setup 150, send 160 and
         * first receive 400 give connectServerCost 50, sendDataToServerCost 10 and serverCost 240.
         * serverCost is always written.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("firstConnect", beginConnectTime != 0L);
                json.put("beginConnectToServer", beginConnectTime);
                json.put("connectionSetup", connectionSetupTime);
                json.put("sendDataToServer", sendDataToServerTime);
                json.put("firstReceiveDataFromServer", firstReceiveDataTime);
                json.put("serverCost", firstReceiveDataTime - sendDataToServerTime);
                if (beginConnectTime != 0L) {
                    json.put("connectServerCost", connectionSetupTime - beginConnectTime);
                    json.put("sendDataToServerCost", sendDataToServerTime - connectionSetupTime);
                }
            } catch (JSONException e) {
                // A failed put is only printed, so the caller gets whatever keys were added before
                // the failure.
                e.printStackTrace();
            }

            return json;
        }

        public void setBeginConnectTime(long beginConnectTime) {
            this.beginConnectTime = beginConnectTime;
        }

        public void setConnectionSetupTime(long connectionSetupTime) {
            this.connectionSetupTime = connectionSetupTime;
        }

        public void setFirstReceiveDataTime(long firstReceiveDataTime) {
            this.firstReceiveDataTime = firstReceiveDataTime;
        }


        public void setSendDataToServerTime(long sendDataToServerTime) {
            this.sendDataToServerTime = sendDataToServerTime;
        }

    }

    /**
     * Timestamps of a request handed to the offline engine. It is used only when no online record
     * is attached.
     */
    public static class OfflineTimeStatistics {

        // 发送请求给离线引擎
        private long sendDataToEngineTime;

        // 收到第一条离线引擎返回
        private long firstReceiveFromEngineTime;

        public long getFirstReceiveFromEngineTime() {
            return firstReceiveFromEngineTime;
        }

        public long getSendDataToEngineTime() {
            return sendDataToEngineTime;
        }

        /**
         * engineCost is the wait for the engine's first answer, e.g. send 200 and first receive
         * 350 give 150.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("sendDataToEngine", sendDataToEngineTime);
                json.put("firstReceiveDataFromEngine", firstReceiveFromEngineTime);
                json.put("engineCost", firstReceiveFromEngineTime - sendDataToEngineTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        public void setFirstReceiveFromEngineTime(long firstReceiveFromEngineTime) {
            this.firstReceiveFromEngineTime = firstReceiveFromEngineTime;
        }

        public void setSendDataToEngineTime(long sendDataToEngineTime) {
            this.sendDataToEngineTime = sendDataToEngineTime;
        }

    }

    public void setGbkCodeEndTime(long gbkCodeEndTime) {
        this.gbkCodeEndTime = gbkCodeEndTime;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setFirstDataArriveTime(long firstDataArriveTime) {
        this.firstDataArriveTime = firstDataArriveTime;
    }

    public void setSynthesizeStartTime(long synthesizeStartTime) {
        this.synthesizeStartTime = synthesizeStartTime;
    }

    /**
     * Only the reference is stored, so values set on the nested record after this call still
     * appear in toJson.
     */
    public void setOnlineStatistics(OnlineTimeStatistics onlineStatistics) {
        this.onlineStatistics = onlineStatistics;
    }

    public void setBeginSynthesizeTime(long beginSynthesizeTime) {
        this.beginSynthesizeTime = beginSynthesizeTime;
    }

    public OnlineTimeStatistics getOnlineStatistics() {
        return onlineStatistics;
    }

    /**
     * Builds the report from the outer timestamps plus one nested record. For example, begin 1000,
     * gbk end 1005 and first data 1450 give gbkCodeCost 5 and totalCost 450.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("sn", sn);
            json.put("text", text);
            json.put("instanceId", instanceId);
            json.put("beginSynthesize", beginSynthesizeTime);
            json.put("gbkCodeCost", gbkCodeEndTime - beginSynthesizeTime);
            json.put("onSynthesizeStart", synthesizeStartTime);
            json.put("onFirstDataArrive", firstDataArriveTime);
            // 开始合成到第一个数据回调
            json.put("totalCost", firstDataArriveTime - beginSynthesizeTime);

            // Both stay 0 when no nested record is attached. In that case only sdkLaterCost is
            // written, as 0, and sdkEarlyCost is omitted.
            long sdkEarlyCost = 0L;
            long sdkLaterCost = 0L;
            // The online record is checked first, so if both records are attached the offline one
            // is ignored.
            if (onlineStatistics != null) {
                long beginConnectTime = onlineStatistics.getBeginConnectTime();
                long connectionSetupTime = onlineStatistics.getConnectionSetupTime();
                long sendDataToServerTime = onlineStatistics.getSendDataToServerTime();
                // Holds the server's first-receive timestamp, not a cost.
                long firstDataSeriveCost = onlineStatistics.getFirstReceiveDataTime();

                json.put("onlineTimeStatistics", onlineStatistics.toJson());
                // Uses the earliest recorded network timestamp. For example, begin 1000, no
                // connect start and setup 1030 give sdkEarlyCost 30.
                if (beginConnectTime != 0L) {
                    sdkEarlyCost = beginConnectTime - beginSynthesizeTime;
                } else if (connectionSetupTime != 0L) {
                    sdkEarlyCost = connectionSetupTime - beginSynthesizeTime;
                } else {
                    sdkEarlyCost = sendDataToServerTime - beginSynthesizeTime;
                }
                json.put("sdkEarlyCost", sdkEarlyCost);
                // The time from the server's first answer to the first data reaching the caller,
                // e.g. 1400 to 1450 gives 50.
                sdkLaterCost = firstDataArriveTime - firstDataSeriveCost;
            } else if (offlineStatistics != null) {
                long sendDataToEngineTime = offlineStatistics.getSendDataToEngineTime();
                long firstReceiveFromEngineTime = offlineStatistics.getFirstReceiveFromEngineTime();
                sdkEarlyCost = sendDataToEngineTime - beginSynthesizeTime;
                json.put("offlineTimeStatistics", offlineStatistics.toJson());
                json.put("sdkEarlyCost", sdkEarlyCost);

                // Same measure for the engine path: first data arrival minus the engine's first
                // answer.
                sdkLaterCost = firstDataArriveTime - firstReceiveFromEngineTime;
            }
            json.put("sdkLaterCost", sdkLaterCost);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public OfflineTimeStatistics getOfflineStatistics() {
        return offlineStatistics;
    }

    public long getFirstDataArriveTime() {
        return firstDataArriveTime;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setOfflineStatistics(OfflineTimeStatistics offlineStatistics) {
        this.offlineStatistics = offlineStatistics;
    }
    
    /**
     * @param instanceId
     *            实例ID
     */
    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

}

/*
 * Holds a process-wide configuration parsed from a JSON string stored in shared preferences.
 * getConfig loads and parses the stored text on first use or when marked dirty, and keeps it only
 * if its version is 1.2.0. Otherwise it falls back to the previous or an empty ConfigEntity, so
 * its result is never null. The entity carries a connection reuse timeout and a list of preload
 * count/time pairs that sort by time.
 */
package com.baidu.tts;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态参数
 */
public class DynamicConfiguration {

    private DynamicConfiguration() {
    }

    /**
     * The holder class is initialised on first access, which creates the single instance lazily
     * under the JVM's class-initialisation lock.
     */
    public abstract static class InstanceHolder {
        private final static DynamicConfiguration sSupport = new DynamicConfiguration();

        public static DynamicConfiguration getInstance() {
            return sSupport;
        }
    }

    public static DynamicConfiguration getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * A missing err_no reads as 0 and counts as success. Any failure, such as invalid JSON or a
     * pre_load element that is not an object, is logged, and the entity filled so far is returned.
     * Example:
     * {"err_no":0,"version":"1.2.0","config":{"connection_reuse_timeout":30,"pre_load":[{"count":2,"time":100}]}}
     * gives version 1.2.0, timeout 30 and one PreLoadParams(2, 100).
     */
    private ConfigEntity parseConfig(String data) {
        ConfigEntity entity = new ConfigEntity();
        try {
            JSONObject root = new JSONObject(data);
            int errno = root.optInt("err_no");
            if (errno == 0) {
                String version = root.optString("version");
                entity.setVersion(version);
                //config
                JSONObject config = root.optJSONObject("config");
                if (config != null) {
                    int connectionReuseTimeout = config.optInt("connection_reuse_timeout");
                    entity.setConnectionReuseTimeout(connectionReuseTimeout);
                    // parse preLoadParams
                    JSONArray preLoadParams = config.optJSONArray("pre_load");
                    if (preLoadParams != null) {
                        ArrayList paramsList = new ArrayList();
                        for (int i = 0; i < preLoadParams.length(); i++) {
                            JSONObject preLoadParam = (JSONObject) preLoadParams.get(i);
                            int count = preLoadParam.optInt("count");
                            int time = preLoadParam.optInt("time");
                            paramsList.add(new ConfigEntity.PreLoadParams(count, time));
                        }
                        entity.setPreLoadParams(paramsList);
                    }
                }
            }
        } catch (Exception e) {
            LoggerProxy.d("DynamicConfigurationServer", "parse:" + e);
        }
        return entity;
    }

    /**
     * Last accepted entity, replaced only by a parsed one whose version matches.
     */
    private ConfigEntity cachedConfig;
    private boolean configDirty;
    /**
     * Part of the preference file name that getConfig reads.
     */
    private int configIndex;

    public ConfigEntity getConfig() {
        if (cachedConfig == null || configDirty) {
            // The dirty flag is cleared before reading. Once an entity, even the empty fallback
            // below, is cached, no further read happens until configDirty is set again.
            configDirty = false;
            Context context = TtsContextHolder.getInstance().getContext();
            if (context != null) {
                String data = PreferenceUtil.getString(context, PreferenceUtil.buildPrefsName("AndroidTTS",
                        String.valueOf(configIndex)), "config_json", null);
                if (!TextUtils.isEmpty(data)) {
                    ConfigEntity entity = parseConfig(data);
                    LoggerProxy.d("DynamicConfigurationServer", "entity " + entity);
                    // An entity of any other version is discarded and the previous cache is kept.
                    if (TextUtils.equals(entity.getVersion(), "1.2.0")) {
                        cachedConfig = entity;
                    }
                }
            }
        }
        if (cachedConfig == null) {
            cachedConfig = new ConfigEntity();
        }
        return cachedConfig;
    }

    public static class ConfigEntity {
        private String version;
        private int connectionReuseTimeout;
        /**
         * Null when the stored config had no pre_load array.
         */
        private ArrayList preLoadParams;

        public void setVersion(String version) {
            this.version = version;
        }

        public String getVersion() {
            return version;
        }

        @Override
        public String toString() {
            return "ConfigEntity{"
                    + "mVersion='" + version + '\''
                    + ", mConnectionReuseTimeout=" + connectionReuseTimeout
                    + ", mPreLoadParams=" + preLoadParams
                    + '}';
        }

        public void setConnectionReuseTimeout(int connectionReuseTimeout) {
            this.connectionReuseTimeout = connectionReuseTimeout;
        }

        public ArrayList getPreLoadParams() {
            return preLoadParams;
        }

        public void setPreLoadParams(ArrayList preLoadParams) {
            this.preLoadParams = preLoadParams;
        }

        public static class PreLoadParams implements Comparable {
            private final int count;
            private final int time;

            public PreLoadParams(int count, int time) {
                this.count = count;
                this.time = time;
            }

            public int getCount() {
                return count;
            }

            public int getTime() {
                return time;
            }

            @Override
            public int compareTo(Object o) {
                // Natural order is ascending time. Count is ignored, so equal times compare as 0.
                return this.compareByTime((PreLoadParams) o);
            }

            public int compareByTime(PreLoadParams o) {
                return Integer.compare(time, o.time);
            }

            @Override
            public String toString() {
                return "PreLoadParams{"
                        + "mCount=" + count
                        + ", mTime=" + time
                        + '}';
            }
        }
    }
}

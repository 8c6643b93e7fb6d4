/*
 * Keeps one process-wide registry of named A/B test configs. Configs are registered and looked up
 * by name, and all of them receive each new config source through notifyDataChanged. Every method
 * locks the singleton, so registration, lookup and refresh never interleave.
 */
package com.minovex.library.ads.abtest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of the A/B test configs by name. notifyDataChanged hands the source to every config.
 */
public class ABTestConfigManager {

    private static ABTestConfigManager sInstance;

    /**
     * LinkedHashMap keeps registration order, so refreshes and the log run in that order.
     * Registering a name again keeps its first position.
     */
    private final Map<String, IABTestConfig> mConfigs = new LinkedHashMap<>();

    private ABTestConfigManager() {
    }

    public static synchronized ABTestConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ABTestConfigManager();
        }
        return sInstance;
    }

    /**
     * A later config under the same name replaces the earlier one.
     */
    public synchronized void addNeedABTestConfig(String name, IABTestConfig config) {
        mConfigs.put(name, config);
    }

    /**
     * Returns null for a name never registered.
     */
    public synchronized IABTestConfig getABTestConfig(String name) {
        return mConfigs.get(name);
    }

    public synchronized void notifyDataChanged(ConfigSource configSource) {
        for (IABTestConfig config : mConfigs.values()) {
            // Each config's setAbTestData runs on the caller's thread while the manager stays
            // locked.
            config.setAbTestData(configSource);
        }
    }

    /**
     * One "name:config" line per registered config, for logging.
     */
    public synchronized String getAllConfigTxtLog() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, IABTestConfig> entry : mConfigs.entrySet()) {
            // Each config is written through its toString.
            builder.append(entry.getKey()).append(':').append(entry.getValue()).append('\n');
        }
        return builder.toString();
    }
}

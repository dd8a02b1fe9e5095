package com.netease.cloud.nos.android.config;

/**
 * The hosts of the cloud storage: where files go and where the upload monitor reports.
 */
public final class HostConfigManager {
    private static final HostConfigManager INSTANCE = new HostConfigManager();

    private volatile String uploadHost = "https://nos.example";
    private volatile String monitorHost = "https://nos.example/monitor/stat";

    private HostConfigManager() {
    }

    public static HostConfigManager getInstance() {
        return INSTANCE;
    }

    public String getUploadHost() {
        return uploadHost;
    }

    public void setUploadHost(String host) {
        this.uploadHost = host;
    }

    public String getMonitorHost() {
        return monitorHost;
    }

    public void setMonitorHost(String host) {
        this.monitorHost = host;
    }
}

package com.netease.http.proxy;

import android.content.Context;

/**
 * The HTTP proxy that the request engines send their calls through. A proxy set here wins; when
 * none is set, the JVM's http.proxyHost / http.proxyPort settings are used; with neither, calls go
 * straight out (getConfig() gives null).
 */
public class ProxyManager {

    public static class ProxyConfig {
        public String host;
        public int port;

        public ProxyConfig(String host, int port) {
            this.host = host;
            this.port = port;
        }
    }

    private static ProxyManager sInstance;

    private ProxyConfig mConfig;
    private boolean mStopped;

    private ProxyManager() {
    }

    public static synchronized ProxyManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ProxyManager();
        }
        return sInstance;
    }

    /** Points later engines at host:port; a null or empty host clears the setting. */
    public synchronized void setConfig(String host, int port) {
        mConfig = host == null || host.length() == 0 ? null : new ProxyConfig(host, port);
        mStopped = false;
    }

    public synchronized ProxyConfig getConfig() {
        if (mStopped) {
            return null;
        }
        if (mConfig != null) {
            return mConfig;
        }
        String host = System.getProperty("http.proxyHost");
        if (host == null || host.length() == 0) {
            return null;
        }
        int port = 80;
        try {
            port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return new ProxyConfig(host, port);
    }

    /** Drops the proxy set here; no proxy is handed out until setConfig is called again. */
    public synchronized void stop() {
        mConfig = null;
        mStopped = true;
    }
}

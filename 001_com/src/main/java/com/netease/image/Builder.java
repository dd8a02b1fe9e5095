package com.netease.image;

import android.net.Uri;

/**
 * Addresses on the image service, which scales a picture to the size asked for in the address's
 * query ("imageView&thumbnail=WxH", 0 for a free side). Only pictures on the image host are
 * scaled; other addresses are left alone.
 */
public class Builder {

    private final String url;
    private int width;
    private int height;

    private Builder(String url) {
        this.url = url;
    }

    public static Builder newBuilder(String url) {
        return new Builder(url);
    }

    /**
     * True for http(s) addresses whose host is an image host ("img" or "nos" storage names).
     */
    public static boolean isImageHost(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase();
        return host.startsWith("img") || host.contains(".img") || host.contains("nos");
    }

    public Builder size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Builder width(int width) {
        this.width = width;
        return this;
    }

    public Builder height(int height) {
        this.height = height;
        return this;
    }

    /**
     * The address with the thumbnail query; an earlier imageView query is replaced.
     */
    public String build() {
        String base = url;
        int q = base.indexOf("?imageView");
        if (q == -1) {
            q = base.indexOf("&imageView");
        }
        if (q != -1) {
            base = base.substring(0, q);
        }
        return base + (base.indexOf('?') == -1 ? "?" : "&") + "imageView&thumbnail=" + Math.max(width, 0) + "x" + Math.max(height, 0);
    }
}

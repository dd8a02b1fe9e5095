package com.netease.cloud.nos.android.upload;

/**
 * Where one upload goes and with what right: the upload token, the bucket and the object key.
 * setToken, setBucket and setKey set them.
 */
public class UploadContext {
    private String token;
    private String bucket;
    private String key;

    public void setToken(String token) {
        this.token = token;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getToken() {
        return token;
    }

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }
}

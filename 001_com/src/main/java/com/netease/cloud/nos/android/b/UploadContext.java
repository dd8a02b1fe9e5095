package com.netease.cloud.nos.android.b;

/**
 * Where one upload goes and with what right: the upload token, the bucket and the object key.
 * a(token), b(bucket), c(key) set them.
 */
public class UploadContext {
    private String token;
    private String bucket;
    private String key;

    public void a(String token) {
        this.token = token;
    }

    public void b(String bucket) {
        this.bucket = bucket;
    }

    public void c(String key) {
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

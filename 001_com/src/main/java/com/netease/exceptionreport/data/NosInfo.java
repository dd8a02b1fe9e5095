package com.netease.exceptionreport.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The upload token the report server hands out for one log archive: the cloud storage bucket,
 * the object key, the (decrypted) token and its expiry time in seconds (0: never expires).
 */
public class NosInfo implements Parcelable {
    private String bucket;
    private String key;
    private String token;
    private long expires;

    public NosInfo() {
    }

    NosInfo(Parcel in) {
        bucket = in.readString();
        key = in.readString();
        token = in.readString();
        expires = in.readLong();
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bucket);
        dest.writeString(key);
        dest.writeString(token);
        dest.writeLong(expires);
    }

    public static final Parcelable.Creator<NosInfo> CREATOR = new NosInfoCreator();

    @Override
    public String toString() {
        return "NosInfo{bucket='" + bucket + "', key='" + key + "', expires=" + expires + "}";
    }
}

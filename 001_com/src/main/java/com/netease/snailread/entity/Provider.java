/*
 * Holds a provider's id, name and description, and converts them to and from JSON and an Android
 * Parcel.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class Provider implements Parcelable {

    private long providerId;
    private String name;
    private String description;

    public Provider() {
    }
    public Provider(JSONObject json) {
        // A null object leaves the id 0 and both strings null.
        if (json != null) {
            providerId = json.optLong("providerId");
            name =  JsonUtils.getString(json, "name");
            description =  JsonUtils.getString(json, "description");
        }
    }

    public JSONObject toJson() {
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("providerId", providerId);
            // JSONObject.put drops a key whose value is null, so a null name or description is
            // simply absent from the output; any exception makes the result null.
            json.put("name", name);
            json.put("description", description);
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    protected Provider(Parcel in) {
        // Reads in the same order writeToParcel writes: id, name, description.
        providerId = in.readLong();
        name = in.readString();
        description = in.readString();
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(providerId);
        dest.writeString(name);
        dest.writeString(description);
    }

    public static final Parcelable.Creator<Provider> CREATOR = new ProviderCreator();
}

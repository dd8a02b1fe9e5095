/*
 * Maps a column author's id, name and description to and from org.json objects and arrays, and
 * through a Parcel. fromJson and fromJsonArray read the three string fields through JsonUtils, and
 * toJson and toJsonArray write them back under the same keys.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.util.JsonUtils;

/**
 * 专栏作者相关信息，包括id，名字，简介
 */
public class AuthorEntity implements Parcelable{

    public String authorId;

    public String name;

    public String description;


    /**
     * Returns null rather than an empty array when the input is null or has no entries; an entry
     * that is not a JSON object becomes a null element, since optJSONObject gives null and
     * fromJson returns null for it.
     */
    public static AuthorEntity[] fromJsonArray(org.json.JSONArray jsonArray) {
        if (jsonArray != null) {
            int size = jsonArray.length();
            if(size > 0){
                AuthorEntity[] arr = new AuthorEntity[size];
                for (int i = 0; i < size; i++) {
                    arr[i] = AuthorEntity.fromJson(jsonArray.optJSONObject(i));
                }
                return arr;
            }
        }
        return null;
    }

    /**
     * A null field is left out of the result, because org.json's put removes the key for a null
     * value; returns null if building fails.
     */
    public org.json.JSONObject toJson() {
        org.json.JSONObject ret = null;
        try {
            ret = new org.json.JSONObject();
            ret.put("authorId", authorId);
            ret.put("name", name);
            ret.put("description", description);
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    /**
     * Never returns null: a null array gives an empty JSON array, and if an element is null the
     * exception is swallowed and the entries added before it are returned.
     */
    public static org.json.JSONArray toJsonArray(AuthorEntity[] array) {
        org.json.JSONArray jsonArray = new org.json.JSONArray();
        try {
            if(array != null) {
                for (AuthorEntity entity : array) {
                    jsonArray.put(entity.toJson());
                }
            }
        } catch (Exception e) {

        }
        return jsonArray;
    }

    public static AuthorEntity fromJson(org.json.JSONObject json) {
        if (json != null) {
            AuthorEntity ret = new AuthorEntity();
            ret.authorId = JsonUtils.getString(json, "authorId");
            ret.name = JsonUtils.getString(json, "name");
            ret.description = JsonUtils.getString(json, "description");

            return ret;
        } else {
            return null;
        }
    }

    public AuthorEntity() {

    }

    /**
     * Reads the three strings in the order writeToParcel writes them.
     */
    protected AuthorEntity(Parcel in) {
        authorId = in.readString();
        name = in.readString();
        description = in.readString();
    }

    public static final Parcelable.Creator<AuthorEntity> CREATOR = new AuthorEntityCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(authorId);
        parcel.writeString(name);
        parcel.writeString(description);
    }

    @Override
    public String toString() {
        return "AuthorEntity{" +
                "mAuthorId='" + authorId + '\'' +
                ", mName='" + name + '\'' +
                ", mDescription='" + description + '\'' +
                '}';
    }
}

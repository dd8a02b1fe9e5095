/*
 * Holds one tracked event record and converts it between an Android Parcel, an org.json object
 * and, through ActionLogTable, a database row. Setters return this so calls can be chained, as
 * ActionLogTable.queryLogs does when it fills one record from a cursor row. Attributes are kept as
 * JSON text and are only parsed when toJson runs.
 */
package com.netease.eventstatis.database;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionLog implements Parcelable
{

    //事件ID
    private String eventId;
    //事件分类
    private String category;
    //事件属性
    private String attributes;
    //事件发生时间
    private long time;
    //应用程序版本号
    private String clientVersion;
    //OS版本号
    private String osVersion;
    //用户账号ID
    private String userId;


    public ActionLog()
    {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: eventId, category,
     * attributes, time, clientVersion, osVersion, userId. Changing the order on one side without
     * the other shifts every later value.
     */
    public ActionLog(Parcel source){
        this.eventId = source.readString();
        this.category = source.readString();
        this.attributes = source.readString();
        this.time = source.readLong();
        this.clientVersion = source.readString();
        this.osVersion = source.readString();
        this.userId = source.readString();
    }

    /**
     * Null string fields are left out, because org.json put with a null value removes the key.
     * attributes must be JSON object text; if parsing fails, the exception is caught and the
     * result holds only eventId and category, since time and the later fields come after it.
     */
    public org.json.JSONObject toJson(){
        org.json.JSONObject point = new org.json.JSONObject();
        try {
            point.put("eventId",eventId);
            point.put("category", category);
            if(attributes != null){
                point.put("attributes", new org.json.JSONObject(attributes));
            }
            point.put("time",time);
            point.put("clientVersion",clientVersion);
            point.put("osVersion",osVersion);
            point.put("userId",userId);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return point;
    }

    public String getEventId() {
        return eventId;
    }

    public ActionLog setEventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public String getCategory(){
        return category;
    }

    public ActionLog setCategory(String category){
        this.category = category;
        return this;
    }

    public String getAttributes() {
        return attributes;
    }

    public ActionLog setAttributes(String attributes) {
        this.attributes = attributes;
        return this;
    }


    public long getTime() {
        return time;
    }

    public ActionLog setTime(long time) {
        this.time = time;
        return this;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public ActionLog setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
        return this;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public ActionLog setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public ActionLog setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventId);
        dest.writeString(category);
        dest.writeString(attributes);
        dest.writeLong(time);
        dest.writeString(clientVersion);
        dest.writeString(osVersion);
        dest.writeString(userId);
    }

    /**
     * Parcel readers use this to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<ActionLog> CREATOR = new ActionLogCreator();

    @Override
    public String toString() {
        return "ActionLog{" +
                "eventId='" + eventId + '\'' +
                ", category='" + category + '\'' +
                ", attributes='" + attributes + '\'' +
                ", time=" + time +
                ", clientVersion='" + clientVersion + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}

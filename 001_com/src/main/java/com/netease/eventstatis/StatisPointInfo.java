/*
 * Holds one tracking point: event id, category, label and parameter key names parsed from a point
 * config JSON object, plus the per-call values that fill those keys. Keys and values are paired by
 * position, both for the parameter map and for the JSON string, and any length mismatch drops
 * every parameter rather than pairing part of them. Clone copies the values array so the copy's
 * values can change independently.
 */
package com.netease.eventstatis;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: StatisPointInfo
 * @Description: 静态统计点数据结构
 */
public class StatisPointInfo implements Cloneable {
    /**
     * 埋点分类
     */
    protected String category;
    /**
     * 用户id
     */
    protected String userId;

    @Override
    public String toString() {
        return "StatisPointInfo{" +
                "category='" + category + '\'' +
                ", userId=" + userId +
                ", eventId='" + eventId + '\'' +
                ", label='" + label + '\'' +
                ", keys=" + Arrays.toString(keys) +
                ", values=" + Arrays.toString(values) +
                '}';
    }

    /**
     * 事件的id
     */
    protected String eventId;
    /**
     * 事件标签
     */
    protected String label;

    /**
     * 参数的键值
     */
    protected String[] keys;
    /**
     * Parameter values for the current call, matched to keys by index; they are set by setValues
     * before each use.
     */
    protected String[] values;


    public String getEventId() {
        return eventId;
    }

    /**
     * Keeps the caller's array itself, so getKeyValues later writes "" into that same array where
     * an entry is null.
     */
    public void setValues(String[] params) {
        values = params;
    }

    /**
     * 数据组装
     */
    public Map<String, String> getKeyValues() {
        Map<String, String> data;
        if (keys != null && keys.length > 0) {
            int size = keys.length;
            // Keys and values must have the same length: keys ["a","b"] with values ["1"] gives an
            // empty map, not {a=1}.
            if (values == null || size != values.length) return Collections.emptyMap();
            data = new HashMap<>();
            for (int i = 0; i < size; i++) {
                // A null value becomes "": keys ["page"] and values [null] give {page=""}.
                if (values[i] == null) values[i] = "";
                data.put(keys[i], values[i]);
            }
        } else {
            data = Collections.emptyMap();
        }
        return data;
    }

    /**
     * Json解析,仅适用于解析统计点配置文件
     */
    public static StatisPointInfo fromJson(JSONObject json) {
        StatisPointInfo pointInfo = new StatisPointInfo();
        if (json != null) {
            String key;
            // Unrecognised fields are ignored, and a field that throws JSONException is skipped
            // while the others are still read.
            for (Iterator iter = json.keys(); iter.hasNext(); ) {
                key = (String) iter.next();
                try {
                    if ("userId".equals(key)) {
                        pointInfo.userId = json.getString(key);
                    } else if ("eventId".equals(key)) {
                        pointInfo.eventId = json.getString(key);
                    } else if ("category".equals(key)) {
                        pointInfo.category = json.getString(key);
                    } else if ("label".equals(key)) {
                        pointInfo.label = json.getString(key);
                    } else if ("keys".equals(key)) {
                        JSONArray arry = json.getJSONArray(key);
                        int size = arry.length();
                        pointInfo.keys = new String[size];
                        for (int i = 0; i < size; i++) {
                            pointInfo.keys[i] = arry.getString(i);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return pointInfo;

    }

    /**
     * 转成Json字符串
     */
    public String toJsonString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("eventId", this.eventId);
        json.put("category", this.category);
        // The user id is written under "currentUserId", while fromJson reads it from "userId".
        json.put("currentUserId", this.userId);
        if (!TextUtils.isEmpty(this.label)) {
            json.put("label", this.label);
        }
        if (this.keys != null && this.keys.length > 0) {
            int size = keys.length;
            // Each parameter becomes a top-level field next to eventId and category, and a length
            // mismatch adds none of them.
            if (values != null && size == values.length) {
                for (int i = 0; i < size; i++) {
                    json.put(keys[i], values[i]);
                }
            }
        }
        return json.toString();
    }

    @Override
    public StatisPointInfo clone() throws CloneNotSupportedException {
        // The copy is shallow, so keys stays shared with the original and only values is copied
        // below.
        StatisPointInfo cloneInfo = (StatisPointInfo) super.clone();
        if (this.values != null) {
            //values数组单独复制，不与原对象共享
            cloneInfo.values = this.values.clone();
        }
        return cloneInfo;
    }

}

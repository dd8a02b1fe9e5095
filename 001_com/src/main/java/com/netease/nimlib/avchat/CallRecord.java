/*
 * Holds one call-log entry and converts it between three forms: JSON attachment text through
 * parseJson and toJson, a database row through RecordDao, and a message Property through
 * toMessage. The JSON has a root object whose id marks missed versus successful calls, and a data
 * object that carries channel, time, calltype, duration, multi_user, ids and an optional
 * state_local. isIncoming and toMessage compare the first id with the logged-in account, and
 * isPeerToPeer requires exactly two ids.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.SdkRuntime;
import com.netease.nimlib.protocol.data.base.Property;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.util.IdUtil;
import com.netease.nimlib.util.JSONHelper;

import java.util.ArrayList;
import java.util.List;

public final class CallRecord implements AVChatAttachment {
    private int duration;
    private List<String> ids;
    private long recordId;
    private AVChatRecordState state;
    private long startTime;
    private AVChatType type;
    /**
     * Zero means no channel: toMessage then generates a fresh id, and RecordDao.saveRecord skips
     * its lookup and inserts a new row.
     */
    private long channelId = 0;
    private boolean multiUser = false;

    /**
     * If JSONHelper.parse yields null, parseJson returns null, so callers get null as well.
     */
    public static CallRecord fromJson(String text) {
        return parseJson(JSONHelper.parse(text));
    }

    public static CallRecord parseJson(org.json.JSONObject json) {
        if (json == null) {
            return null;
        }
        CallRecord callRecord = new CallRecord();
        // Root id 101 marks a missed call, and any other id, including the 102 that toJson writes,
        // counts as success; state_local below overrides this when present.
        if (JSONHelper.getInt(json, "id") == 101) {
            callRecord.state = AVChatRecordState.Missed;
        } else {
            callRecord.state = AVChatRecordState.Success;
        }
        org.json.JSONObject data = JSONHelper.getJSONObject(json, "data");
        // Without a data object only the state is set, and the other fields keep their defaults
        // (0, false, null).
        if (data == null) {
            return callRecord;
        }
        callRecord.multiUser = JSONHelper.getBoolean(data, "multi_user");
        callRecord.channelId = JSONHelper.getLong(data, "channel");
        callRecord.startTime = JSONHelper.getLong(data, "time");
        callRecord.type = com.netease.nimlib.sdk.avchat.constant.AVChatType.typeOfValue(JSONHelper.getInt(data, "calltype"));
        callRecord.duration = JSONHelper.getInt(data, "duration");
        // state_local carries the exact AVChatRecordState value, so it wins over the coarse
        // Missed/Success read from the root id; toJson(true) omits it, which leaves only the root
        // id to carry the state.
        if (data.has("state_local")) {
            callRecord.state = AVChatRecordState.stateOfValue(JSONHelper.getInt(data, "state_local"));
        }
        org.json.JSONArray idArray = JSONHelper.getJSONArray(data, "ids");
        // Missing ids leave the list null, and isPeerToPeer then reports false.
        if (idArray == null) {
            return callRecord;
        }
        List<String> idList = new ArrayList<>(idArray.length());
        for (int i = 0; i < idArray.length(); i++) {
            idList.add(JSONHelper.getString(idArray, i));
        }
        callRecord.ids = idList;
        return callRecord;
    }

    @Override // com.netease.nimlib.sdk.avchat.model.AVChatAttachment
    public final int getDuration() {
        return this.duration;
    }

    public final long getRecordId() {
        return this.recordId;
    }

    @Override // com.netease.nimlib.sdk.avchat.model.AVChatAttachment
    public final AVChatRecordState getState() {
        return this.state;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    @Override // com.netease.nimlib.sdk.avchat.model.AVChatAttachment
    public final AVChatType getType() {
        return this.type;
    }

    @Override // com.netease.nimlib.sdk.avchat.model.AVChatAttachment
    public final boolean isMultiUser() {
        return this.multiUser;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public final void setState(AVChatRecordState state) {
        this.state = state;
    }

    public final void setType(AVChatType type) {
        this.type = type;
    }

    public final void setIds(List<String> ids) {
        this.ids = ids;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * True when the logged-in account is not the first id; e.g. ids ["a","b"] read while logged in
     * as "b" is incoming, and while logged in as "a" it is outgoing.
     */
    public final boolean isIncoming() {
        return !SdkRuntime.getAccount().equals(this.ids.get(0));
    }

    public final long getChannelId() {
        return this.channelId;
    }

    public final void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    /**
     * Exactly two ids counts as peer-to-peer; any other count, or a null list, does not.
     */
    public final boolean isPeerToPeer() {
        return this.ids != null && this.ids.size() == 2;
    }

    /**
     * Puts the first id under one key, and under another key the peer: the second id when the
     * logged-in account is first, otherwise the logged-in account itself. A nonzero channel id is
     * written as String.valueOf(channelId), the same string RecordHelper uses to look up an
     * existing message.
     */
    public final Property toMessage() {
        Property property = new Property();
        property.put(2, this.ids.get(0));
        property.put(0, 0);
        if (SdkRuntime.getAccount().equals(this.ids.get(0))) {
            property.put(1, this.ids.get(1));
        } else {
            property.put(1, SdkRuntime.getAccount());
        }
        // A zero channel id has no stable value, so each call generates a new id and repeated
        // calls produce different values.
        property.put(11, this.channelId == 0 ? IdUtil.newId() : String.valueOf(this.channelId));
        property.put(8, 7);
        property.put(7, this.startTime);
        property.put(13, 1);
        // Embeds the full JSON, including state_local.
        property.put(10, toJson(false));
        return property;
    }

    @Override // com.netease.nimlib.sdk.avchat.model.AVChatAttachment
    public final String toJson(boolean excludeLocalState) {
        org.json.JSONObject data = new org.json.JSONObject();
        JSONHelper.put(data, "channel", this.channelId);
        JSONHelper.put(data, "time", this.startTime);
        JSONHelper.put(data, "calltype", this.type.getValue());
        JSONHelper.put(data, "duration", this.duration);
        // A JSONException from put is swallowed here and on the puts below, so a failure only
        // leaves that key out.
        try {
            data.put("multi_user", this.multiUser);
        } catch (org.json.JSONException e) {
        }
        org.json.JSONArray idArray = new org.json.JSONArray();
        // A null ids list is written as an empty array rather than omitted, so parseJson later
        // rebuilds it as an empty list, not null.
        for (String str : this.ids != null ? this.ids : new ArrayList<String>()) {
            idArray.put(str);
        }
        try {
            data.put("ids", idArray);
        } catch (org.json.JSONException e) {
        }
        if (!excludeLocalState) {
            // A null state is stored as 0.
            JSONHelper.put(data, "state_local", this.state == null ? 0 : this.state.getValue());
        }
        org.json.JSONObject root = new org.json.JSONObject();
        JSONHelper.put(root, "id", this.state == AVChatRecordState.Missed ? 101 : 102);
        try {
            root.put("data", data);
        } catch (org.json.JSONException e) {
        }
        return root.toString();
    }
}

/*
 * One book in a book list: the list and book ids, timestamps and an ordered list of remarks of
 * mixed kinds. The server sends the remarks as a JSON array encoded inside the string field
 * remark; the JSON constructor parses it and picks a remark class by each entry's type, and toJson
 * encodes the list back into a string the same way. The Parcel path writes the remarks as a
 * generic list, so each element is written along with its own class.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.util.JsonUtils;

import java.util.ArrayList;

public class BLIEntity implements Parcelable {

    private long bookListId;
    private long bookId;
    private long createTime;
    private long updateTime;

    private ArrayList<BLIBaseRemark> remarks;

    public BLIEntity() {
    }

    /**
     * A null json leaves remarks null; otherwise remarks is always a non-null list, possibly
     * empty.
     */
    public BLIEntity(org.json.JSONObject json) {
        if(json != null) {
            bookListId = json.optLong("bookListId");
            bookId = json.optLong("bookId");
            createTime = json.optLong("createTime");
            updateTime = json.optLong("updateTime");
            remarks = new ArrayList<>();
            String source = JsonUtils.getString(json, "remark");

            // Any exception while parsing is swallowed, and remarks keeps the entries parsed
            // before the failure. An entry that is not a JSON object makes optJSONObject return
            // null, which throws and stops the loop there.
            try {
                if (source != null) {
                    org.json.JSONArray jsonArray = new org.json.JSONArray(source);
                    if(jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            BLIBaseRemark remark = null;
                            // optString gives an empty string, not null, for a missing type, so
                            // the switch never sees null.
                            String type = jsonArray.optJSONObject(i).optString("type");
                            switch (type) {
                                case "Text":
                                    remark = new BLITextRemark(jsonArray.optJSONObject(i));
                                    break;
                                case "BookNote":
                                    remark = new BLIBookNoteRemark(jsonArray.optJSONObject(i));
                                    break;
                                case "Image":
                                    remark = new BLIImageRemark(jsonArray.optJSONObject(i));
                                    break;
                                // Any other type, including BookContent and Default_Recommend,
                                // becomes an empty BLITextRemark, so the entry keeps its place in
                                // the list but its data is not kept.
                                default:
                                    remark = new BLITextRemark();
                                    break;
                            }
                            remarks.add(remark);
                        }
                    }
                }
            }catch (Exception e){

            }

        }
    }

    /**
     * readList fills the new list, using BLIBaseRemark's class loader to find each remark's class.
     */
    protected BLIEntity(Parcel in) {
        bookListId = in.readLong();
        bookId = in.readLong();
        createTime = in.readLong();
        updateTime = in.readLong();
        remarks = new ArrayList<>();
        in.readList(remarks, BLIBaseRemark.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(bookListId);
        dest.writeLong(bookId);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeList(remarks);
    }

    public long getBookListId() {
        return bookListId;
    }

    public void setBookListId(long bookListId) {
        this.bookListId = bookListId;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public ArrayList<BLIBaseRemark> getRemarks() {
        return remarks;
    }

    /**
     * True for both a null list and an empty one.
     */
    public boolean isRemarksEmpty() {
        return remarks == null || remarks.size() == 0;
    }

    public void setRemarks(ArrayList<BLIBaseRemark> remarks) {
        this.remarks = remarks;
    }

    /**
     * With no remarks the result is an empty array; an exception stops the loop and returns the
     * entries added so far.
     */
    public org.json.JSONArray remarksToJson() {
        org.json.JSONArray jsonArray = new org.json.JSONArray();
        if(remarks != null && remarks.size() > 0) {
            try {
                for (BLIBaseRemark remark : remarks) {
                    jsonArray.put(remark.toJson());
                }
            } catch (Exception ignored) {

            }
        }
        return jsonArray;
    }

    /**
     * bookListId is not written; the remarks go out as the string form of remarksToJson, matching
     * how the constructor reads them. Returns null if a put fails.
     */
    public org.json.JSONObject toJson() {
        org.json.JSONObject json = null;
        try {
            json = new org.json.JSONObject();
            json.put("bookId", getBookId());
            json.put("createTime", getCreateTime());
            json.put("updateTime", getUpdateTime());
            json.put("remark", remarksToJson().toString());
        } catch (Exception ignored) {
            json = null;
        }
        return json;
    }
    public static final Creator<BLIEntity> CREATOR = new BLIEntityCreator();

    @Override
    public String toString() {
        return "BLIEntity{" +
                "mBookListId=" + bookListId +
                ", mBookId=" + bookId +
                ", mCreateTime=" + createTime +
                ", mUpdateTime=" + updateTime +
                ", mRemarkList=" + remarks +
                '}';
    }
}

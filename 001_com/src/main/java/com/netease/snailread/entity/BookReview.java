/*
 * Holds one book review's published fields, a separate set of edit fields, counters and labels,
 * and converts them to and from JSON and Android parcels. The JSON constructor and toJson use the
 * same keys, so a review survives a round trip through toJson and back. The parcel constructor and
 * writeToParcel must handle the fields in exactly the same order and encoding. The create factory
 * builds a new local review whose ids stay 0 and whose two timestamps are equal.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookReview implements Parcelable {

    private long bookReviewId;
    private long userId;
    private String title;
    private String summary;
    private String imageUrl;
    /**
     * The edit fields are stored separately from title, summary and imageUrl, and each is read and
     * written under its own JSON key and parcel slot.
     */
    private String editTitle;
    private String editSummary;
    private String editImageUrl;
    /**
     * getType also returns this value, so changing how bookCount is filled changes what getType
     * reports.
     */
    private int bookCount;
    /**
     * When set by create, this holds milliseconds since the epoch from System.currentTimeMillis.
     * When read from JSON it holds whatever number the "createTime" key carries, or 0 if the key
     * is absent.
     */
    private long createTime;
    private long updateTime;
    private int status;
    private boolean privacy;
    private int subscribeCount;
    private int viewCount;
    private int likeCount;
    /**
     * Can be null if the no-arg constructor was used or the JSON constructor got null. It is an
     * immutable Collections.emptyList when the JSON had no labels, so callers must not add to the
     * list from getLabels without copying it.
     */
    private List<Label> labels;
    private boolean currentUserLiked;

    public BookReview() {
    }

    /**
     * A null object leaves every field at its default, and labels stays null. Missing keys read as
     * 0 or false through the opt* calls, so a partial object never throws here.
     */
    public BookReview(JSONObject o) {
        if (o != null) {
            bookReviewId = o.optLong("bookReviewId");
            userId = o.optLong("userId");
            title = JsonUtils.getString(o, "title");
            summary = JsonUtils.getString(o, "summary");
            imageUrl = JsonUtils.getString(o, "imageUrl");
            editTitle = JsonUtils.getString(o, "editTitle");
            editSummary = JsonUtils.getString(o, "editSummary");
            editImageUrl = JsonUtils.getString(o, "editImageUrl");
            privacy = o.optBoolean("privacy", false);
            bookCount = o.optInt("bookCount");
            subscribeCount = o.optInt("subscribeCount");
            viewCount = o.optInt("viewCount");
            createTime = o.optLong("createTime");
            updateTime = o.optLong("updateTime");
            status = o.optInt("status");
            likeCount = o.optInt("likeCount");
            JSONArray labels = o.optJSONArray("labels");
            this.labels = parseLabels(labels);
            currentUserLiked = o.optBoolean("currentUserLiked", false);
        }
    }

    /**
     * Builds labels from {"color","name"} objects. A null or zero-length array returns the shared
     * immutable empty list instead of allocating one. Each entry is handled on its own, so a bad
     * entry is skipped rather than aborting the loop. For example, three entries where the second
     * lacks "name" yield a two-label list.
     */
    private List<Label> parseLabels(JSONArray array) {
        int len = array == null ? 0 : array.length();
        if (len == 0) {
            return Collections.emptyList();
        }
        List<Label> result = new ArrayList<>(len);
        for (int i = 0; i < len; ++i) {
            try {
                JSONObject o = array.getJSONObject(i);
                Label label = new Label();
                // getString throws JSONException when a key is missing, so an entry without
                // "color" or "name" is caught below and dropped before it is added.
                label.setColorHex(o.getString("color"));
                label.setText(o.getString("name"));
                label.init();
                result.add(label);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Writes labels back with the same "name" and "color" keys that parseLabels reads. A null or
     * empty list yields an empty JSONArray, never null, so the "labels" key is always present in
     * toJson output.
     */
    private JSONArray labelsToJson() {
        JSONArray array = new JSONArray();
        if (labels != null && labels.size() > 0) {
            for (int i = 0, len = labels.size(); i < len; ++i) {
                Label label = labels.get(i);
                JSONObject o = new JSONObject();
                try {
                    o.put("name", label.getText());
                    o.put("color", label.getColorHex());
                    array.put(o);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    /**
     * Any exception thrown while building the object makes the method return null, not a partial
     * object, so callers must check for null. With org.json, putting a null String removes that
     * key, so null text fields are simply absent from the output.
     */
    public JSONObject toJson() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("bookReviewId", bookReviewId);
            object.put("userId", userId);
            // From edition first
            object.put("editTitle", editTitle);
            object.put("editSummary", editSummary);
            object.put("editImageUrl", editImageUrl);
            // Then publish
            object.put("title", title);
            object.put("summary", summary);
            object.put("imageUrl", imageUrl);
            object.put("privacy", privacy);
            object.put("bookCount", bookCount);
            object.put("subscribeCount", subscribeCount);
            object.put("viewCount", viewCount);
            object.put("createTime", createTime);
            object.put("updateTime", updateTime);
            object.put("status", status);
            object.put("likeCount", likeCount);
            object.put("labels", labelsToJson());
            object.put("currentUserLiked", currentUserLiked);
        } catch (Exception e) {
            object = null;
        }
        return object;
    }

    /**
     * Sets only the four given fields plus the timestamps. bookReviewId and userId stay 0 until
     * set elsewhere, for example through setBookReviewId.
     */
    public static BookReview create(String title, String summary, String imageUrl, boolean privacy) {
        BookReview bookReview = new BookReview();
        bookReview.title = title;
        bookReview.summary = summary;
        bookReview.imageUrl = imageUrl;
        bookReview.privacy = privacy;
        bookReview.createTime = System.currentTimeMillis();
        bookReview.updateTime = bookReview.createTime;
        return bookReview;
    }

    public long getBookReviewId() {
        return bookReviewId;
    }

    public long getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getEditTitle() {
        return editTitle;
    }

    public String getEditSummary() {
        return editSummary;
    }

    public String getEditImageUrl() {
        return editImageUrl;
    }

    public int getBookCount() {
        return bookCount;
    }

    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isPrivacy() {
        return privacy;
    }

    public void setPrivacy(boolean privacy) {
        this.privacy = privacy;
    }

    public int getSubscribeCount() {
        return subscribeCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getStatus() {
        return status;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public List<Label> getLabels() {
        return labels;
    }

    public boolean isCurrentUserLiked() {
        return currentUserLiked;
    }

    public void setCurrentUserLiked(boolean currentUserLiked) {
        this.currentUserLiked = currentUserLiked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other shifts every later read.
     */
    protected BookReview(Parcel in) {
        bookReviewId = in.readLong();
        userId = in.readLong();
        title = in.readString();
        summary = in.readString();
        imageUrl = in.readString();
        editTitle = in.readString();
        editSummary = in.readString();
        editImageUrl = in.readString();
        privacy = in.readByte() != 0;
        bookCount = in.readInt();
        subscribeCount = in.readInt();
        viewCount = in.readInt();
        createTime = in.readLong();
        updateTime = in.readLong();
        status = in.readInt();
        likeCount = in.readInt();
        // createTypedArrayList returns null when writeTypedList was given a null list, so a null
        // labels field stays null after parcelling.
        labels = in.createTypedArrayList(Label.CREATOR);
        // This flag is stored as an int while privacy is stored as a byte. Each read must use the
        // same width as its matching write.
        currentUserLiked = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeLong(bookReviewId);
        dest.writeLong(userId);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(imageUrl);
        dest.writeString(editTitle);
        dest.writeString(editSummary);
        dest.writeString(editImageUrl);
        dest.writeByte((byte) (privacy ? 1 : 0));
        dest.writeInt(bookCount);
        dest.writeInt(subscribeCount);
        dest.writeInt(viewCount);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeInt(status);
        dest.writeInt(likeCount);
        dest.writeTypedList(labels);
        dest.writeInt(currentUserLiked ? 1 : 0);
    }

    /**
     * Android looks up this static field to rebuild a BookReview from a parcel.
     */
    public static final Creator<BookReview> CREATOR = new BookReviewCreator();

    /** How many times the review was opened. */
    public int getClickCount() {
        return viewCount;
    }

    /** 1 for a review of a single book; see BookReviewRecommend's review type. */
    public int getType() {
        return bookCount;
    }

    /** The review's text as lists show it: its summary. */
    public String getContent() {
        return summary;
    }

    public void setBookReviewId(long bookReviewId) {
        this.bookReviewId = bookReviewId;
    }
}

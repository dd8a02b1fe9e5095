/*
 * Holds a book list together with its creator, built from JSON or a parcel and written back to
 * either. While parsing, the creator's uuid is compared with the signed-in user taken from
 * UserSession. Equality depends only on the book-list id.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.bitmap.UserSession;

import org.json.JSONObject;

public class BLWrapper implements Parcelable {
    public static final Parcelable.Creator<BLWrapper> CREATOR = new BLWrapperCreator();
    private BLEntity bookList;
    private SimpleUser creator;
    private boolean editable;
    private int order;
    private boolean visible;

    public BLWrapper() {
    }

    public BLWrapper(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.bookList = new BLEntity(jsonObject.optJSONObject("bookList"));
            this.creator = new SimpleUser(jsonObject.optJSONObject("creator"));
            if (this.creator != null) {
                // Lists created by the signed-in user are flagged
                String uuid = this.creator.getUuid();
                // With no signed-in user or no creator uuid the list is left unflagged; only an
                // exact uuid match flags it.
                UserInfo userInfo = UserSession.getInstance().getUserInfo();
                if (!(uuid == null || userInfo == null || !uuid.equals(userInfo.getUuid()))) {
                    this.bookList.setFeatured(true);
                }
            }
        }
    }

    /**
     * Absent parts are skipped, so a wrapper holding neither gives an empty object; any exception
     * returns null instead of a partial object.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            if (this.bookList != null) {
                json.put("bookList", this.bookList.toJson());
            }
            if (this.creator != null) {
                json.put("creator", this.creator.toJson());
            }
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    protected BLWrapper(Parcel in) {
        // Field order must mirror writeToParcel: book list first, then creator.
        this.bookList = (BLEntity) in.readParcelable(BLEntity.class.getClassLoader());
        this.creator = (SimpleUser) in.readParcelable(SimpleUser.class.getClassLoader());
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public BLEntity getBookList() {
        return this.bookList;
    }

    public void setBookList(BLEntity bookList) {
        this.bookList = bookList;
    }

    public SimpleUser getCreator() {
        return this.creator;
    }

    public void setCreator(SimpleUser creator) {
        this.creator = creator;
    }

    @Override
    public String toString() {
        return "BLWrapper{mBookList=" + this.bookList + ", mCreator=" + this.creator + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.bookList, flags);
        dest.writeParcelable(this.creator, flags);
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        try {
            // Two wrappers are equal when their book-list ids match; a null bookList on either
            // side throws inside the try, and the method returns false.
            if ((o instanceof BLWrapper) && this.bookList.getBookListId() == ((BLWrapper) o).getBookList().getBookListId()) {
                equal = true;
            }
            return equal;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Alias for getBookList.
     */
    public BLEntity getEntity() {
        return getBookList();
    }
}

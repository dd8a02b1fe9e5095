/*
 * Holds a book's catalog data as public fields and converts it among JSON, Android parcels and the
 * app's BookState model. fromJson and toJson cover the scalar and string fields, while the parcel
 * path also carries the author name and id lists. fillBookState copies a subset of the fields into
 * a BookState, and toBookState and copyProgressFrom both route to it.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.book.model.BookState;
import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BookInfoEntity implements Parcelable {
    public static final Parcelable.Creator<BookInfoEntity> CREATOR = new BookInfoEntityCreator();
    /**
     * Filled only from a parcel; fromJson leaves both lists null.
     */
    public List<String> authorIds;
    public List<String> authorNames;
    public String bookId;
    public String buyUrl;
    public String catalogKey;
    public int costCoins;
    public long createTime;
    public String description;
    public long defaultQuestionId;
    public String format;
    public String imageUrl;
    public String isbn;
    public String pack;
    public int pages;
    public String publisher;
    public long publishTime;
    public String texture;
    public String title;
    public String uuid;
    public long wordCount;
    public long updateTime;
    public int status;
    public int bookType;

    public BookInfoEntity() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must be added at
     * the same position in both methods, or every later value is read into the wrong field.
     */
    protected BookInfoEntity(Parcel in) {
        this.uuid = in.readString();
        this.bookId = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.imageUrl = in.readString();
        this.wordCount = in.readLong();
        this.isbn = in.readString();
        this.catalogKey = in.readString();
        this.publishTime = in.readLong();
        this.publisher = in.readString();
        this.bookType = in.readInt();
        this.pages = in.readInt();
        this.pack = in.readString();
        this.texture = in.readString();
        this.format = in.readString();
        this.buyUrl = in.readString();
        this.status = in.readInt();
        this.updateTime = in.readLong();
        this.createTime = in.readLong();
        this.costCoins = in.readInt();
        // readStringList fills an existing list, so each list is created empty first.
        this.authorNames = new ArrayList();
        in.readStringList(this.authorNames);
        this.authorIds = new ArrayList();
        in.readStringList(this.authorIds);
        this.defaultQuestionId = in.readLong();
    }

    public static BookInfoEntity fromJson(JSONObject json) {
        // A null json still returns a new entity with default values rather than null.
        BookInfoEntity bookInfo = new BookInfoEntity();
        if (json != null) {
            bookInfo.uuid = JsonUtils.getString(json, "uuid");
            bookInfo.bookId = JsonUtils.getString(json, "bookId");
            bookInfo.title = JsonUtils.getString(json, "title");
            bookInfo.description = JsonUtils.getString(json, "description");
            bookInfo.imageUrl = JsonUtils.getString(json, "imageUrl");
            bookInfo.isbn = JsonUtils.getString(json, "isbn");
            bookInfo.catalogKey = JsonUtils.getString(json, "catalogKey");
            // optLong returns 0 for a missing key and also converts numeric strings, so "12000"
            // becomes 12000.
            bookInfo.wordCount = json.optLong("wordCount");
            bookInfo.publishTime = json.optLong("publishTime");
            bookInfo.publisher = JsonUtils.getString(json, "publisher");
            bookInfo.bookType = json.optInt("bookType");
            bookInfo.pages = json.optInt("pages");
            bookInfo.pack = JsonUtils.getString(json, "pack");
            bookInfo.texture = JsonUtils.getString(json, "texture");
            bookInfo.format = JsonUtils.getString(json, "format");
            bookInfo.buyUrl = JsonUtils.getString(json, "buyUrl");
            bookInfo.status = json.optInt("status");
            bookInfo.defaultQuestionId = json.optLong("defaultQuestionId");
            bookInfo.updateTime = json.optLong("updateTime");
            bookInfo.createTime = json.optLong("createTime");
            bookInfo.costCoins = json.optInt("costCoins");
        }
        return bookInfo;
    }

    /**
     * JSONObject.put with a null value drops the key, so unset string fields are left out; the
     * author lists are not written. Any exception returns null.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("uuid", this.uuid);
            json.put("bookId", this.bookId);
            json.put("title", this.title);
            json.put("description", this.description);
            json.put("imageUrl", this.imageUrl);
            json.put("isbn", this.isbn);
            json.put("catalogKey", this.catalogKey);
            json.put("wordCount", this.wordCount);
            json.put("publishTime", this.publishTime);
            json.put("publisher", this.publisher);
            json.put("bookType", this.bookType);
            json.put("pages", this.pages);
            json.put("pack", this.pack);
            json.put("texture", this.texture);
            json.put("format", this.format);
            json.put("buyUrl", this.buyUrl);
            json.put("status", this.status);
            json.put("defaultQuestionId", this.defaultQuestionId);
            json.put("updateTime", this.updateTime);
            json.put("createTime", this.createTime);
            json.put("costCoins", this.costCoins);
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    /**
     * A null target gets a new BookState; otherwise the passed object is overwritten in place and
     * returned. Author lists are assigned by reference, so later changes to them show in the
     * BookState. Some fields are renamed on the way: imageUrl goes to coverPath, status to
     * syncState and defaultQuestionId to extraTime. For example, an entity with bookType 1 and
     * status 2 yields a BookState with bookType 1 and syncState 2.
     */
    public BookState fillBookState(BookState target) {
        if (target == null) {
            target = new BookState();
        }
        target.bookId = this.bookId;
        target.title = this.title;
        target.coverPath = this.imageUrl;
        target.catalogKey = this.catalogKey;
        target.isbn = this.isbn;
        target.wordCount = this.wordCount;
        target.description = this.description;
        target.uuid = this.uuid;
        target.authors = this.authorNames;
        target.authorIds = this.authorIds;
        target.bookType = this.bookType;
        target.buyUrl = this.buyUrl;
        target.syncState = this.status;
        target.extraTime = this.defaultQuestionId;
        return target;
    }

    /**
     * Same test as isPaperBook: true only when bookType is 1.
     */
    public boolean isTypeOne() {
        return this.bookType == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        dest.writeString(this.bookId);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.imageUrl);
        dest.writeLong(this.wordCount);
        dest.writeString(this.isbn);
        dest.writeString(this.catalogKey);
        dest.writeLong(this.publishTime);
        dest.writeString(this.publisher);
        dest.writeInt(this.bookType);
        dest.writeInt(this.pages);
        dest.writeString(this.pack);
        dest.writeString(this.texture);
        dest.writeString(this.format);
        dest.writeString(this.buyUrl);
        dest.writeInt(this.status);
        dest.writeLong(this.updateTime);
        dest.writeLong(this.createTime);
        dest.writeInt(this.costCoins);
        // Author lists are written after costCoins and before defaultQuestionId, the same slots
        // the Parcel constructor reads them from.
        dest.writeStringList(this.authorNames);
        dest.writeStringList(this.authorIds);
        dest.writeLong(this.defaultQuestionId);
    }

    @Override
    public String toString() {
        // Leaves out status, the timestamps, costCoins and defaultQuestionId.
        return "BookInfoEntity{mUid='" + this.uuid + '\'' + ", mBookId='" + this.bookId + '\'' + ", mTitle='" + this.title + '\'' + ", mDescription='" + this.description + '\'' + ", mImgUrl='" + this.imageUrl + '\'' + ", mWordCount=" + this.wordCount + ", mIsbn='" + this.isbn + '\'' + ", mCatalogKey='" + this.catalogKey + '\'' + ", mPublishTime=" + this.publishTime + ", mPublisher=" + this.publisher + ", mBookType=" + this.bookType + ", mPages=" + this.pages + ", mPack='" + this.pack + '\'' + ", mTexture='" + this.texture + '\'' + ", mFormat='" + this.format + '\'' + ", mBuyUrl='" + this.buyUrl + '\'' + ", mAuthorNames=" + this.authorNames + ", mAuthorIds=" + this.authorIds + '}';
    }

    /**
     * Same result as fillBookState, including creating a BookState when target is null.
     */
    public BookState toBookState(BookState target) {
        return fillBookState(target);
    }

    /**
     * Delegates to fillBookState, so it writes this entity's fields into target rather than
     * reading from it.
     */
    public BookState copyProgressFrom(BookState target) {
        return fillBookState(target);
    }

    /** Paper books (book type 1) have no text to read in the app. */
    public boolean isPaperBook() {
        return bookType == 1;
    }
}

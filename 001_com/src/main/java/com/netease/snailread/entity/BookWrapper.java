/*
 * Wraps one book's info with its category, authors, provider and reader count, and moves that
 * bundle between JSON, an Android Parcel and callers. The JSON constructor builds every part, then
 * copies the deduplicated author names and ids onto the book info, and toJson writes the same keys
 * back. writeToParcel and the Parcel constructor must handle the five fields in the same order.
 * Several getters are aliases over the book and readerCount fields.
 */
package com.netease.snailread.entity;

import com.netease.snailread.book.model.BookState;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 对书对象的封装
 * 提供书的数据
 */

public class BookWrapper implements Parcelable {

    /**
     * 包含书的信息
     */
    private BookInfoEntity book;
    /**
     * 书所属的目录
     */
    private CategoryEntity category;
    /**
     * 书的作者
     */
    private AuthorEntity[] authors;
    /**
     * 提供者
     */
    private Provider provider;
    /**
     * 多少人在读
     */
    private int readerCount;

    public BookWrapper() {
    }

    /**
     * 由json转为BookWrapper
     */
    public BookWrapper(JSONObject book) {
        // A null object leaves every field null or zero. For a non-null one, category and provider
        // are created even when their keys are missing, because both CategoryEntity.fromJson and
        // the Provider constructor accept null.
        if (book != null) {
            this.book = BookInfoEntity.fromJson(book.optJSONObject("book"));
            this.category = CategoryEntity.fromJson(book.optJSONObject("category"));
            this.authors = AuthorEntity.fromJsonArray(book.optJSONArray("authors"));
            this.provider = new Provider(book.optJSONObject("provider"));
            this.readerCount = book.optInt("readerCount");
            // Each name is kept once and blank names are skipped. An id is added only together
            // with its name, so both lists stay the same length and match by index. Example:
            // authors (A,1), (B,2), (A,3), ("",4) give names [A, B] and ids [1, 2].
            if (authors != null && authors.length > 0 && this.book != null) {
                List<String> authorNames = new ArrayList<>();
                List<String> authorIds = new ArrayList<>();
                for (AuthorEntity authorEntity : authors) {
                    if (!TextUtils.isEmpty(authorEntity.name) && !authorNames.contains(authorEntity.name)) {
                        authorNames.add(authorEntity.name);
                        authorIds.add(authorEntity.authorId);
                    }
                }
                this.book.authorNames = authorNames;
                this.book.authorIds = authorIds;
            }
        }
    }

    public JSONObject toJson() {
        JSONObject json;
        try {
            json = new JSONObject();
            // book has no null check here. Without book info the NullPointerException lands in the
            // catch and the whole result is null. The other parts are written only when they are
            // present.
            json.put("book", book.toJson());
            json.put("readerCount", readerCount);
            if (category != null) {
                json.put("category", category.toJson());
            }
            if (authors != null) {
                json.put("authors", AuthorEntity.toJsonArray(authors));
            }
            if (provider != null) {
                json.put("provider", provider.toJson());
            }
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * alone corrupts every later field.
     */
    protected BookWrapper(Parcel in) {
        book = in.readParcelable(BookInfoEntity.class.getClassLoader());
        category = in.readParcelable(CategoryEntity.class.getClassLoader());
        authors = in.createTypedArray(AuthorEntity.CREATOR);
        provider = in.readParcelable(Provider.class.getClassLoader());
        readerCount = in.readInt();
    }

    /**
     * getBook, getBookInfo, getInfo and getEntity all return the same book field.
     */
    public BookInfoEntity getBook() {
        return book;
    }

    public BookInfoEntity getBookInfo() {
        return book;
    }

    public void setBookInfo(BookInfoEntity book) {
        this.book = book;
    }

    /** The book's status from its info, 0 when the wrapper has no info. */
    public int getBookStatus() {
        return book != null ? book.status : 0;
    }

    public CategoryEntity getCategory() {
        return category;
    }

    public AuthorEntity[] getAuthors() {
        return authors;
    }

    public Provider getProvider() {
        return provider;
    }

    public void setAuthors(AuthorEntity[] authors) {
        this.authors = authors;
    }

    public void setBook(BookInfoEntity book) {
        this.book = book;
    }

    /**
     * getReaderCount, getReadCount and getReadingCount all return readerCount.
     */
    public int getReaderCount() {
        return readerCount;
    }

    /**
     * 描述对象
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 序列化
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.book, flags);
        dest.writeParcelable(this.category, flags);
        dest.writeTypedArray(this.authors, flags);
        dest.writeParcelable(this.provider, flags);
        dest.writeInt(readerCount);
    }

    /**
     * 对象的creator
     */
    public static final Creator<BookWrapper> CREATOR = new BookWrapperCreator();

    @Override
    public String toString() {
        // Arrays.toString is needed so the authors' contents print rather than the array's
        // identity.
        return "BookWrapper{" +
                "mAuthors=" + Arrays.toString(authors) +
                ", mBook=" + book +
                ", mCategory=" + category +
                ", mProvider=" + provider +
                ", readerCount=" + readerCount +
                '}';
    }

    public BookInfoEntity getInfo() {
        return book;
    }

    public BookInfoEntity getEntity() {
        return book;
    }

    public int getReadCount() {
        return readerCount;
    }

    public int getReadingCount() {
        return readerCount;
    }

    /** The book as the desk keeps it; null without book info. */
    public BookState getBookState() {
        return book != null ? book.fillBookState(null) : null;
    }
}

/*
 * Holds one book's metadata and reading progress, with Android Parcel support in which the Parcel
 * constructor reads fields in the same order that writeToParcel writes them. Authors and author
 * ids are lists in memory and are converted to and from "&spt;"-delimited strings, with a
 * comma-joined form for display. The shell-exchange flag is never set directly: setShellExchange
 * checks a given signature against one computed from bookId, and keeps the raw signature so it can
 * be parceled or copied and checked again. copyProgressFrom moves progress fields from another
 * state into this one.
 */
package com.netease.snailread.book.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.snailread.util.CryptoUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 书的状态信息
 */

public class BookState implements Parcelable {

    /**
     * Android looks up this public static CREATOR field to rebuild BookState objects from a
     * Parcel.
     */
    public static final Creator<BookState> CREATOR = new BookStateCreator();

    /** 书的 UUID */
    public String uuid;

    /**
     * bookId is part of the text that setShellExchange signs, so it must be set before a signature
     * is applied.
     */
    public String bookId;

    public String title;
    public String description;
    public String catalogKey;
    public String isbn;
    public long wordCount;
    public String mime;
    public String coverPath;

    /** 阅读时长 */
    public long readTime;

    /** 阅读进度百分比 */
    public float readPercentage;

    /** 阅读进度 */
    public float readPercent;

    public float protocolPercent;

    /** 阅读到第几章 */
    public String chapterId;

    /** 书籍目录下标 */
    public int chapterIndex;

    /** 章节的第几段 */
    public int paragraph;

    /** 第几个单词 */
    public int word;

    public int order;

    /** 阅读速度 */
    public int readSpeed;

    /** 书剩余读完时间 */
    public int leftTime = -1;

    //已阅读总字数
    public long totalHasReadCount;

    public List<String> authors;

    public List<String> authorIds;
    /**
     * tags is not written to the parcel and has no delimited form here.
     */
    public List<String> tags;

    public long browseTime;

    public int action;
    public long actionTime;
    public long updateTime;
    /**
     * Not parceled, so a state rebuilt from a Parcel holds 0 here; copyProgressFrom does carry it,
     * as it does totalHasReadCount.
     */
    public long lastNoteSyncTime;
    /**
     * Defaults to true and travels through the parcel as a single byte, 1 or 0; copyProgressFrom
     * leaves it unchanged.
     */
    public boolean needUpdateCatalog = true;
    public int subscribeType = 0;

    public boolean isRecommend;

    public int bookType;

    public String buyUrl;

    public long extraTime;

    /**
     * isUnsynced treats -1 as its marker; this field is not parceled, so a state read from a
     * Parcel holds 0 and reports false.
     */
    public int syncState;

    /**
     * Only setShellExchange writes this, from exchangeSignature and bookId; it is not parceled
     * itself but is recomputed from the signature on read.
     */
    private boolean shellExChanged;
    /**
     * Raw signature, possibly null or empty, kept so that writeToParcel and copyProgressFrom can
     * pass it on for a fresh check.
     */
    private String exchangeSignature;

    public boolean isTypeOne() {
        return 1 == bookType;
    }

    public boolean isUnsynced() {
        return -1 == syncState;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one must be
     * added at the same position in the other, or every later value shifts.
     */
    protected BookState(Parcel in) {
        uuid = in.readString();
        bookId = in.readString();
        title = in.readString();
        description = in.readString();
        catalogKey = in.readString();
        isbn = in.readString();
        wordCount = in.readLong();
        mime = in.readString();
        coverPath = in.readString();
        readTime = in.readLong();
        readPercentage = in.readFloat();
        readPercent = in.readFloat();
        protocolPercent = in.readFloat();
        chapterId = in.readString();
        chapterIndex = in.readInt();
        paragraph = in.readInt();
        word = in.readInt();
        order = in.readInt();
        readSpeed = in.readInt();
        leftTime = in.readInt();
        authors = in.createStringArrayList();
        authorIds =in.createStringArrayList();
        browseTime = in.readLong();
        action = in.readInt();
        actionTime = in.readLong();
        updateTime = in.readLong();
        needUpdateCatalog = in.readByte() != 0;
        subscribeType = in.readInt();
        bookType = in.readInt();
        buyUrl = in.readString();
        extraTime = in.readLong();
        // Must come after bookId is read, because the signature check signs bookId.
        setShellExchange(in.readString());
    }

    public BookState() {
    }

    /**
     * Builds "<bookId>&shellExChanged" and compares CryptoUtils2.sign of that text with the given
     * signature; for example, bookId "42" signs "42&shellExChanged". A null or empty signature
     * gives false, and a null bookId is formatted as "null".
     */
    public void setShellExchange(String signature) {
        exchangeSignature = signature;
        if (!TextUtils.isEmpty(signature)) {
            String source = String.format("%s&%s", bookId, "shellExChanged");
            String sign = CryptoUtils2.sign(source);
            shellExChanged = sign.equals(signature);
        } else {
            shellExChanged = false;
        }
    }

    public boolean isShellExchanged() {
        return shellExChanged;
    }

    /**
     * Splits on the delimiter and drops empty pieces and repeats, keeping first-seen order; for
     * example, "&spt;a&spt;b&spt;a&spt;" yields [a, b]. Null or blank input sets authors to null,
     * while input made only of delimiters leaves an empty list. An existing list is cleared and
     * reused rather than replaced.
     */
    public void setAuthors(String authorIds) {
        if (authorIds == null || authorIds.trim().equals("")) {
            authors = null;
        } else {
            String[] ids = authorIds.split(DB_DELIMITER);
            if (ids != null) {
                if (this.authors == null) {
                    this.authors = new ArrayList<String>();
                } else {
                    this.authors.clear();
                }

                for (String id : ids) {
                    if (!TextUtils.isEmpty(id) && !authors.contains(id))
                        authors.add(id);
                }
            }
        }
    }

    /**
     * Separator used by the delimited author and author-id strings; BookTag uses the same text for
     * labels.
     */
    private static final String DB_DELIMITER = "&spt;";

    /**
     * Comma-joined form, so [a, b] gives "a,b"; returns "" rather than null when there are no
     * authors, unlike authorsDelimited.
     */
    public String joinAuthors() {
        String result = "";
        if (authors != null && authors.size() != 0) {

            StringBuilder builder = new StringBuilder();
            for (String id : authors) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(id);
            }
            result = builder.toString();
        }

        return result;
    }


    /**
     * Puts one delimiter before the first id and one after each id, so [a, b] gives
     * "&spt;a&spt;b&spt;", which setAuthors reads back to the same list. Returns null for a null
     * or empty list.
     */
    public String authorsDelimited() {
        String result = null;
        if (authors != null && authors.size() != 0) {

            StringBuilder builder = new StringBuilder();
            for (String id : authors) {
                if (builder.length() == 0) {
                    builder.append(DB_DELIMITER);
                }
                builder.append(id);
                builder.append(DB_DELIMITER);
            }
            result = builder.toString();
        }

        return result;
    }

    /**
     * Same parsing rules as setAuthors, including null for blank input and reuse of an existing
     * list, but fills authorIds.
     */
    public void setAuthorIds(String authorIds) {
        if (authorIds == null || authorIds.trim().equals("")) {
            this.authorIds = null;
        } else {
            String[] ids = authorIds.split(DB_DELIMITER);
            if (ids != null) {
                if (this.authorIds == null) {
                    this.authorIds = new ArrayList<String>();
                } else {
                    this.authorIds.clear();
                }

                for (String id : ids) {
                    if (!TextUtils.isEmpty(id) && !this.authorIds.contains(id))
                        this.authorIds.add(id);
                }
            }
        }
    }


    /**
     * Same format as authorsDelimited, built from authorIds; null when there are none.
     */
    public String authorIdsDelimited() {
        String result = null;
        if (authorIds != null && this.authorIds.size() != 0) {

            StringBuilder builder = new StringBuilder();
            for (String id : authorIds) {
                if (builder.length() == 0) {
                    builder.append(DB_DELIMITER);
                }
                builder.append(id);
                builder.append(DB_DELIMITER);
            }
            result = builder.toString();
        }

        return result;
    }

    /**
     * Copies only position, timing and status fields. Identity and catalog fields such as bookId,
     * title, authors and bookType stay as they are, so the copied signature is checked against
     * this state's own bookId. A null source is ignored.
     */
    public void copyProgressFrom(BookState stateAnother) {
        if (stateAnother != null) {
            readTime = stateAnother.readTime;
            readPercentage = stateAnother.readPercentage;
            readPercent = stateAnother.readPercent;
            protocolPercent = stateAnother.protocolPercent;
            chapterId = stateAnother.chapterId;
            chapterIndex = stateAnother.chapterIndex;
            paragraph = stateAnother.paragraph;
            word = stateAnother.word;
            order = stateAnother.order;
            readSpeed = stateAnother.readSpeed;
            totalHasReadCount = stateAnother.totalHasReadCount;
            leftTime = stateAnother.leftTime;
            browseTime = stateAnother.browseTime;
            action = stateAnother.action;
            actionTime = stateAnother.actionTime;
            updateTime = stateAnother.updateTime;
            subscribeType = stateAnother.subscribeType;
            lastNoteSyncTime = stateAnother.lastNoteSyncTime;
            // The flag is recomputed rather than copied, so the result follows this object's
            // bookId and not the source's.
            setShellExchange(stateAnother.exchangeSignature);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the contract that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(bookId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(catalogKey);
        dest.writeString(isbn);
        dest.writeLong(wordCount);
        dest.writeString(mime);
        dest.writeString(coverPath);
        dest.writeLong(readTime);
        dest.writeFloat(readPercentage);
        dest.writeFloat(readPercent);
        dest.writeFloat(protocolPercent);
        dest.writeString(chapterId);
        dest.writeInt(chapterIndex);
        dest.writeInt(paragraph);
        dest.writeInt(word);
        dest.writeInt(order);
        dest.writeInt(readSpeed);
        dest.writeInt(leftTime);
        dest.writeStringList(authors);
        dest.writeStringList(authorIds);
        dest.writeLong(browseTime);
        dest.writeInt(action);
        dest.writeLong(actionTime);
        dest.writeLong(updateTime);
        dest.writeByte((byte) (needUpdateCatalog ? 1 : 0));
        dest.writeInt(subscribeType);
        dest.writeInt(bookType);
        dest.writeString(buyUrl);
        dest.writeLong(extraTime);
        // Writes the raw signature rather than the flag, so the reader derives the flag again
        // through setShellExchange.
        dest.writeString(exchangeSignature);
    }

    /**
     * Debugging text with m-prefixed labels; it leaves out tags, extraTime, syncState and both
     * signature fields.
     */
    @Override
    public String toString() {
        return "BookState{" +
                "mUUID='" + uuid + '\'' +
                ", mBookId='" + bookId + '\'' +
                ", mTitle='" + title + '\'' +
                ", mDescription='" + description + '\'' +
                ", mCatalogKey='" + catalogKey + '\'' +
                ", mISBN='" + isbn + '\'' +
                ", mWordCount=" + wordCount +
                ", mMime='" + mime + '\'' +
                ", mCoverPath='" + coverPath + '\'' +
                ", mReadTime=" + readTime +
                ", mReadPercentage=" + readPercentage +
                ", mReadPercent=" + readPercent +
                ", mProtocolPercent=" + protocolPercent +
                ", mChapterId='" + chapterId + '\'' +
                ", mChapterIndex=" + chapterIndex +
                ", mParagraph=" + paragraph +
                ", mWord=" + word +
                ", mOrder=" + order +
                ", mReadSpeed=" + readSpeed +
                ", mLeftTime=" + leftTime +
                ", mTotalHasReadCount=" + totalHasReadCount +
                ", mAuthors=" + authors +
                ", mAuthorIds=" + authorIds +
                ", mBrowseTime=" + browseTime +
                ", mAction=" + action +
                ", mActionTime=" + actionTime +
                ", mUpdateTime=" + updateTime +
                ", mLastNoteSyncTime=" + lastNoteSyncTime +
                ", mNeedUpdateCatalog=" + needUpdateCatalog +
                ", mSubscribeType=" + subscribeType +
                ", mIsRecommend=" + isRecommend +
                ", mBookType=" + bookType +
                ", mBuyUrl='" + buyUrl + '\'' +
                '}';
    }
}

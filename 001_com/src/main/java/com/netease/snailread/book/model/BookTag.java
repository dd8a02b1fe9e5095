/*
 * Records one marked passage of a book: its begin and end positions by chapter, paragraph and
 * word, the selected text, color, labels and sync data. It also holds the cover key and file path
 * that BitmapCache fills in after it renders a share card. The object moves between Android
 * components through a Parcel whose read order mirrors writeToParcel. Labels are a list in memory
 * and a "&spt;"-delimited string for storage, converted by joinLabels and setLabels. Equality and
 * hashing use tagId alone.
 */
package com.netease.snailread.book.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书划线信息
 */
public class BookTag implements Parcelable {
    /** 笔记 id 默认为 -1 */
    public long tagId;

    /** 书的 ID */
    public String bookId;

    public String selectText;

    public String markText;

    /** 开始所在章 */
    public String beginChapterId;
    /** 结尾所在章 */
    public String endChapterId;
    public String beginTitle;
    public String endTitle;
    public int beginChapterIndex;
    public int beginParagraph;

    /** 段内开始位置 */
    public int beginWord;
    public int endChapterIndex;
    public int endParagraph;

    /** 段内终点位置 */
    public int endWord;
    public long createTime;
    public long modificationTime;
    public String clientId;
    /** 行为 */
    public int action;
    public long actionTime;
    public float scale;

    /** 标签对应的具体颜色 */
    public int tagColor;

    /** 添加标签列表 */
    public List<String> labels;

    public String remark;
    /**
     * Starts at 1; BitmapCache includes it in the cover key and passes it to the template
     * renderer, so a new version produces a new cover file name.
     */
    public long version = 1;
    public int startOffset = -1;
    public int endOffset = -1;
    /** The marks the reader passes with the tag (not stored). */
    public String startMark;
    public String endMark;
    public String reference;
    public int status;
    public boolean visible;
    /**
     * isHighlight treats 1 as a highlight; the default is 0.
     */
    public int type = 0;
    public String ownerId;
    public boolean synced;
    /** cacheKey 是封面的版本戳 */
    public String cacheKey;

    /** localPath 是封面文件地址 */
    public String localPath;
    /**
     * Read by BitmapCache.isCacheEnabled: when the cover file exists, true asks for a fresh render
     * instead of decoding the saved file.
     */
    public boolean needUpdate;
    public String summary;

    public boolean isHighlight() {
        return type == 1;
    }

    public boolean hasLabels() {
        return labels != null && labels.size() > 0;
    }

    public final static Creator<BookTag> CREATOR = new BookTagCreator();

    /**
     * tagId starts at -1, and equals and hashCode treat every tag still holding that value alike.
     */
    public BookTag() {
        tagId = -1;
        startOffset = -1;
        endOffset = -1;
        type = 0;
        version = 1;
    }

    /**
     * Reads in exactly the order writeToParcel writes, and parcel values overwrite all the
     * defaults set first. startMark, endMark, reference and status are not in the parcel, so they
     * stay null or 0.
     */
    public BookTag(Parcel in) {
        tagId = -1;
        startOffset = -1;
        endOffset = -1;

        tagId = in.readLong();
        bookId = in.readString();
        selectText = in.readString();
        markText = in.readString();
        beginChapterId = in.readString();
        endChapterId = in.readString();
        beginChapterIndex = in.readInt();
        beginParagraph = in.readInt();
        beginWord = in.readInt();
        endChapterIndex = in.readInt();
        endParagraph = in.readInt();
        endWord = in.readInt();
        tagColor = in.readInt();
        createTime = in.readLong();
        modificationTime = in.readLong();
        scale = in.readFloat();

        version = in.readLong();
        startOffset = in.readInt();
        endOffset = in.readInt();
        visible = in.readInt() == 1;
        cacheKey = in.readString();
        localPath = in.readString();
        needUpdate = in.readInt() == 1;

        beginTitle = in.readString();
        endTitle = in.readString();
        ownerId = in.readString();
        type = in.readInt();
        action = in.readInt();
        actionTime = in.readLong();
        clientId = in.readString();

        // Fills a fresh list, so labels is non-null after reading; hasLabels still returns false
        // when the list is empty.
        labels = new ArrayList<>();
        in.readStringList(labels);
        remark = in.readString();
        summary = in.readString();
        synced = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(tagId);
        dest.writeString(bookId);
        dest.writeString(selectText);
        dest.writeString(markText);
        dest.writeString(beginChapterId);
        dest.writeString(endChapterId);
        dest.writeInt(beginChapterIndex);
        dest.writeInt(beginParagraph);
        dest.writeInt(beginWord);
        dest.writeInt(endChapterIndex);
        dest.writeInt(endParagraph);
        dest.writeInt(endWord);
        dest.writeInt(tagColor);
        dest.writeLong(createTime);
        dest.writeLong(modificationTime);
        dest.writeFloat(scale);

        dest.writeLong(version);
        dest.writeInt(startOffset);
        dest.writeInt(endOffset);
        dest.writeInt(visible ? 1 : 0);
        dest.writeString(cacheKey);
        dest.writeString(localPath);
        dest.writeInt(needUpdate ? 1 : 0);

        dest.writeString(beginTitle);
        dest.writeString(endTitle);
        dest.writeString(ownerId);
        dest.writeInt(type);
        dest.writeInt(action);
        dest.writeLong(actionTime);
        dest.writeString(clientId);


        dest.writeStringList(labels);
        dest.writeString(remark);
        dest.writeString(summary);
        dest.writeInt(synced ? 1 : 0);
    }

    /**
     * Same separator as BookState uses for authors.
     */
    private static final String DB_DELIMITER = "&spt;";

    public String joinLabels() {
        String result = null;
        if (labels != null && labels.size() != 0) {

            StringBuilder builder = new StringBuilder();
            for (String label : labels) {
                if (builder.length() == 0) {
                    builder.append(DB_DELIMITER);
                }
                builder.append(label);
                builder.append(DB_DELIMITER);
            }
            result = builder.toString();
        }

        return result;
    }


    public void setLabels(String labelsDelimited) {
        if (labelsDelimited == null || labelsDelimited.trim().equals("")) {
            labels = null;
        } else {
            String[] ids = labelsDelimited.split(DB_DELIMITER);
            if (ids != null) {
                if (this.labels == null) {
                    this.labels = new ArrayList<String>();
                } else {
                    this.labels.clear();
                }
            }

            for (String label : ids) {
                if (!TextUtils.isEmpty(label) && !labels.contains(label))
                    labels.add(label);
            }
        }
    }

    /**
     * Returns true for any non-blank value, including one already present, which is not added a
     * second time; null or blank returns false and leaves labels unchanged. Creates the list on
     * first use.
     */
    public boolean addLabel(String labelValue) {
        boolean result = false;
        if (labelValue != null && !labelValue.trim().equals("")) {
            if (this.labels == null) {
                this.labels = new ArrayList<String>();
            }

            if (!this.labels.contains(labelValue)) {
                this.labels.add(labelValue);
            }
            result = true;
        }
        return result;
    }

    /**
     * Only tagId is compared, so two tags that both still hold the default -1 are equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof BookTag) {
            BookTag other = (BookTag) o;
            if (tagId == other.tagId) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Folds the 64-bit id into 32 bits the way Long.hashCode does: tagId 5 hashes to 5, and -1
     * hashes to 0 because its high and low halves cancel.
     */
    @Override
    public int hashCode() {
        return (int) (tagId ^ (tagId >>> 32));
    }

    /**
     * Debugging text covering positions, color, times, client id and action; labels, version and
     * the cover fields are not printed.
     */
    @Override
    public String toString() {
        final StringBuffer buffer = new StringBuffer();
        buffer.append(" mBookId:").append(bookId)
                .append(" mSelectText:").append(selectText)
                .append(" mMarkText:").append(markText)

                .append(" mBeginChapterId:").append(beginChapterId)
                .append(" mBeginChapterIndex:").append(beginChapterIndex)
                .append(" mBeginParagraph:").append(beginParagraph)
                .append(" mBeginWord:").append(beginWord)

                .append(" mEndChapterId:").append(endChapterId)
                .append(" mEndChapterIndex:").append(endChapterIndex)
                .append(" mEndParagraph:").append(endParagraph)
                .append(" mEndWord").append(endWord)

                .append(" mTagColor").append(tagColor)
                .append(" mCreateTime:").append(createTime)
                .append(" mModificationTime:").append(modificationTime)

                .append(" mClientId:").append(clientId)

                .append(" mAction:").append(action);
        return buffer.toString();
    }
}

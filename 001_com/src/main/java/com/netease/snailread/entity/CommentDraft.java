package com.netease.snailread.entity;

import android.text.TextUtils;

/**
 * 书中摘记草稿
 */

public class CommentDraft {
    public static final String SEPARATOR = ",";

    private String uuid = "";
    private String bookId = "";
    private String draft = "";

    /**
     * get存储草稿的bookId
     */
    public String getBookId() {
        return bookId;
    }

    /**
     * 设置存储草稿的bookId
     */
    public CommentDraft setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }
    public String getDraft() {
        return this.draft;
    }
    public CommentDraft setDraft(String draft) {
        this.draft = draft;
        return this;
    }
    public String getUuid() {
        return this.uuid;
    }
    public CommentDraft setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    /**
     * 生成序列化后的草稿序列
     */
    public String generateSequence() {
        // Fields are joined as bookId,draft,uuid; for example "12", "hi", "u1" gives "12,hi,u1". A
        // comma inside bookId or uuid shifts the fields when the sequence is parsed back.
        StringBuilder sequenceBuilder = new StringBuilder();

        sequenceBuilder.append(this.bookId)
                .append(SEPARATOR).append(this.draft)
                .append(SEPARATOR).append(this.uuid);
        return sequenceBuilder.toString();
    }

    /**
     * Parses generateSequence output by position; when there are more than three parts, the text
     * between the first and last separator is the draft. Missing fields keep their empty-string
     * default. A null or empty sequence yields an all-empty draft.
     */
    public static CommentDraft createDraftFromSequence(String sequence) {
        CommentDraft draft = new CommentDraft();

        if (!TextUtils.isEmpty(sequence)) {
            String split[] = sequence.split(SEPARATOR, -1);
            if (split.length > 3) {
                int first = sequence.indexOf(SEPARATOR);
                int last = sequence.lastIndexOf(SEPARATOR);
                split = new String[]{split[0], sequence.substring(first + 1, last), split[split.length - 1]};
            }
            String item;
            for (int i = 0; i < split.length; i++) {
                item = split[i];
                switch (i) {
                    case 0:
                        draft.setBookId(item);
                        break;
                    case 1:
                        draft.setDraft(item);
                        break;
                    case 2:
                        draft.setUuid(item);
                        break;
                }
            }
        }
        return draft;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CommentDraft{");
        sb.append("bookId='").append(bookId).append('\'');
        sb.append(", draft='").append(draft).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

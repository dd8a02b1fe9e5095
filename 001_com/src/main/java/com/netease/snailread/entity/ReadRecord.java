/*
 * Records one reading session on a page: book and article IDs, percent read, start and end times,
 * pages read and words read. It also has an optional ID and a mutable count of effective reads.
 * Apart from id and effectiveReadTimes, every field is final and fixed at construction. toJson
 * writes every field except id.
 */
package com.netease.snailread.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadRecord {

    /**
     * Stays 0 when the seven-argument constructor is used, since only the longer constructor
     * assigns it.
     */
    private long id;
    private final String bookId;
    // 当前页的内容ID
    private final String articleId;
    // 读到的进度
    private final int percent;
    // 开始阅读时间
    private final long startTime;
    // 上次读这一页时间
    private final long endTime;
    // 进入和退出这个任务中读的页数
    private final int readTimes;
    // 阅读字数
    private final int readWords;
    // 有效阅读的pv
    private int effectiveReadTimes;

    public ReadRecord(String bookId, String articleId, int percent, long startTime,
            long endTime, int readTimes, int readWords) {
        this.bookId = bookId;
        this.articleId = articleId;
        this.percent = percent;
        this.startTime = startTime;
        this.endTime = endTime;
        this.readTimes = readTimes;
        this.readWords = readWords;
    }

    public ReadRecord(long id, String bookId, String articleId, int percent,
            long startTime, long endTime, int readTimes, int readWords) {
        // Delegates to the shorter constructor first because a this(...) call must come first, and
        // then sets id, which that constructor leaves alone.
        this(bookId, articleId, percent, startTime, endTime, readTimes, readWords);
        this.id = id;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("bookId", bookId);
            json.put("articleId", articleId);
            // The stored integer percent is sent as a fraction, for example 45 becomes 0.45.
            json.put("percent", percent / 100f);
            json.put("readTimes", readTimes);
            json.put("readWords", readWords);
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            // Is 0 unless setEffectiveReadTimes was called before toJson.
            json.put("effectiveReadTimes", effectiveReadTimes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned even if a put failed, holding only the keys written before the exception.
        return json;
    }

    public long getId() {
        return id;
    }

    public String getBookId() {
        return bookId;
    }

    public String getArticleId() {
        return articleId;
    }

    public int getPercent() {
        return percent;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getReadTimes() {
        return readTimes;
    }

    public int getReadWords() {
        return readWords;
    }

    public int getEffectiveReadTimes() {
        return effectiveReadTimes;
    }

    /**
     * The only field a caller can change after construction.
     */
    public void setEffectiveReadTimes(int effectiveReadTimes) {
        this.effectiveReadTimes = effectiveReadTimes;
    }
}

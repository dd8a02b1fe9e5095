/*
 * Describes one chapter to download, identified by book id and chapter id, with a priority number
 * that orders it in the service's queues. Entries travel in intents as Parcelables, and create
 * gives each one priority 10.
 */
package com.netease.snailread.downloader;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class ChapterEntry implements Parcelable, Comparable
{
    private long chapterId;

    private String bookId;

    private String chapterName;

    private int priority;

    private boolean stopMarker = false;

    /**
     * isDuplicate sets this on a queued copy that a more urgent entry replaced; the worker drops
     * finished entries.
     */
    private boolean finished = false;

    public static final Creator<ChapterEntry> CREATOR = new ChapterEntryCreator();

    protected ChapterEntry ()
    {
        
    }
    
    /**
     * Reads fields in the order writeToParcel writes them. stopMarker and finished are not
     * parceled, so every received entry starts unfinished.
     */
    protected ChapterEntry (Parcel in)
    {
        chapterId = in.readLong();
        bookId = in.readString();
        chapterName = in.readString();
        priority = in.readInt();
    }

    public static ChapterEntry create(String bookId, long chapterId, String chapterName)
    {
        ChapterEntry entry = new ChapterEntry();
        entry.chapterId = chapterId;
        entry.bookId = bookId;
        entry.chapterName = chapterName;
        entry.priority = 10;
        return entry;
    }

    /**
     * The priority stays 0, ahead of create's 10, so the stop entry leaves the priority queue
     * before those entries.
     */
    public static ChapterEntry createStopEntry()
    {
        ChapterEntry entry = new ChapterEntry();
        entry.setStop(true);
        return entry;
    }

    // setter and getter
    public long getChapterId ()
    {
        return chapterId;
    }
    
    public String getChapterName()
    {
        return chapterName;
    }
    

    public String getBookId()
    {
        return bookId;
    }
    
    public int getPriority()
    {
        return priority;
    }
    
    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public void setStop(boolean stop) {
        this.stopMarker = stop;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished)
    {
        this.finished = finished;
    }

    /**
     * Orders by ascending number, so the priority queue releases the lowest first; for example, 3
     * against 10 gives -1.
     */
    public int comparePriority(ChapterEntry entry)
    {
        return priority > entry.priority ? 1 : priority < entry.priority ? -1 : 0;
    }

    @Override
    public int compareTo(Object entry)
    {
        return comparePriority((ChapterEntry) entry);
    }

    /**
     * Matches on book id and chapter id only, ignoring name and priority. Gives false when the
     * other entry or its book id is null.
     */
    public boolean isSameChapter(ChapterEntry entry) {
        return entry != null && entry.getBookId() != null && (entry.getChapterId() == this.getChapterId()) && (entry.getBookId().equals(this.getBookId()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeLong(chapterId);
        dest.writeString(bookId);
        dest.writeString(chapterName);
        dest.writeInt(priority);
    }
}

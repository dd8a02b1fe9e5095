/*
 * Background task that asks TagQueries for a book's tags grouped by year, month, day or chapter,
 * and posts the list with code 0. Every factory builds the same task type 136 and sets kind, and
 * kind alone picks the query in execute. year, month and sortType keep their sentinel defaults of
 * -1, -1 and -2 unless the chosen factory fills them.
 */
package com.netease.snailread.bitmap.loader;

import com.netease.snailread.book.group.TagGroup;
import com.netease.snailread.book.group.TagQueries;
import com.netease.snailread.request.AppTask;

import java.util.List;

public class BookListTask extends AppTask {
    protected BookListTask(int type) {
        super(type);
    }

    /**
     * The sentinels mark fields that a factory did not set. For example, groupByYear leaves year,
     * month and sortType at these values, and its query reads none of them.
     */
    private String bookId = null;
    private int year = -1;
    private int month = -1;
    private int kind;
    private int sortType = -2;

    public static BookListTask groupByYear(String bookId) {
        BookListTask task = new BookListTask(136);
        task.kind = 17;
        task.bookId = bookId;
        return task;
    }

    public static BookListTask groupByChapter(String bookId, int sortType) {
        BookListTask task = new BookListTask(136);
        task.kind = 33;
        task.bookId = bookId;
        task.sortType = sortType;
        return task;
    }

    /**
     * groupByMonth groups the tags of the year by month, and groupByDay those of the year's month
     * by day.
     */
    public static BookListTask groupByMonth(int year, String bookId) {
        BookListTask task = new BookListTask(136);
        task.kind = 18;
        task.bookId = bookId;
        task.year = year;
        return task;
    }

    public static BookListTask groupByDay(int year, int month, String bookId) {
        BookListTask task = new BookListTask(136);
        task.kind = 19;
        task.bookId = bookId;
        task.year = year;
        task.month = month;
        return task;
    }

    @Override
    public void onStatus(int code, Object data) {

    }

    @Override
    public void execute() {

        List<TagGroup> list = null;
        // An unknown kind leaves list null, and that null is still posted, so a listener gets a
        // null result rather than none.
        switch (kind) {
            case 17:
                list = TagQueries.groupTagsByYear(bookId);
                break;
            case 18:
                list = TagQueries.groupTagsByMonth(bookId, year);
                break;
            case 19:
                list = TagQueries.groupTagsByDay(bookId, year, month);
                break;
            case 33:
                // sortType is passed through unchanged; its meaning is left to
                // TagQueries.groupTagsByChapter.
                list = TagQueries.groupTagsByChapter(bookId, sortType);
                break;

        }

        postResult(0, list);

    }

}

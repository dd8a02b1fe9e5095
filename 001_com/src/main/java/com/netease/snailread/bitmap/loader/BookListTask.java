package com.netease.snailread.bitmap.loader;

import com.netease.snailread.book.group.TagGroup;
import com.netease.snailread.book.group.TagQueries;
import com.netease.snailread.request.AppTask;

import java.util.List;

/**
 * Runs one tag grouping query and posts the list with code 0. Every factory uses task type 136,
 * and the kind field picks the query.
 */
public class BookListTask extends AppTask {
    protected BookListTask(int type) {
        super(type);
    }

    private String query = null;
    private int page = -1;
    private int pageSize = -1;
    private int kind;
    /**
     * Read only by kind 33.
     */
    private int sortType = -2;

    public static BookListTask create(String query) {
        BookListTask task = new BookListTask(136);
        task.kind = 17;
        task.query = query;
        return task;
    }

    public static BookListTask createSorted(String query, int sortType) {
        BookListTask task = new BookListTask(136);
        task.kind = 33;
        task.query = query;
        task.sortType = sortType;
        return task;
    }

    /**
     * The year is stored in page, and for createForRange the month goes in pageSize, so those
     * fields hold dates, not paging values.
     */
    public static BookListTask createForPage(int year, String query) {
        BookListTask task = new BookListTask(136);
        task.kind = 18;
        task.query = query;
        task.page = year;
        return task;
    }

    public static BookListTask createForRange(int year, int month, String query) {
        BookListTask task = new BookListTask(136);
        task.kind = 19;
        task.query = query;
        task.page = year;
        task.pageSize = month;
        return task;
    }

    @Override
    public void onStatus(int code, Object data) {

    }

    @Override
    public void execute() {

        List<TagGroup> list = null;
        // A task built only through the constructor has kind 0, and an unknown kind leaves list
        // null, which is still posted.
        switch (kind) {
            case 17:
                list = TagQueries.groupTagsByYear(query);
                break;
            case 18:
                list = TagQueries.groupTagsByMonth(query, page);
                break;
            case 19:
                list = TagQueries.groupTagsByDay(query, page, pageSize);
                break;
            case 33:
                list = TagQueries.groupTagsByChapter(query, sortType);
                break;

        }

        postResult(0, list);

    }

}

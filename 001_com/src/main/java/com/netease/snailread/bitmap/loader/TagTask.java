/*
 * Background task that looks up tag data by keyword in three ways, chosen by the type each factory
 * sets: a capped list of distinct label strings, tags matched with an author, or flagged tags in a
 * category. execute switches on getType() and hands each result to postResult with code 0. Only
 * the first branch processes the query result itself, walking the returned tags to build its list.
 */
package com.netease.snailread.bitmap.loader;

import android.text.TextUtils;

import com.netease.snailread.book.group.TagQueries;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.request.AppTask;

import java.util.ArrayList;
import java.util.List;

public class TagTask extends AppTask {
    protected TagTask(int type) {
        super(type);
    }

    private String keyword = null;
    private int limit = 0;
    private String author = null;
    private String category = null;

    public static TagTask createLimited(int limit, String keyword) {
        TagTask task = new TagTask(1001);
        task.keyword = keyword;
        task.limit = limit;
        return task;
    }

    public static TagTask createByAuthor(String author, String keyword) {
        TagTask task = new TagTask(1002);
        task.keyword = keyword;
        task.author = author;
        return task;
    }

    public static TagTask createByCategory(String category, String keyword) {
        TagTask task = new TagTask(1003);
        task.keyword = keyword;
        task.category = category;
        return task;
    }


    @Override
    public void execute() {
        switch (getType()) {
            case 1001:
                // Fetches tags using the same limit, then flattens their labels into unique,
                // non-empty strings in the order they are first met.
                BookTag[] tags = TagQueries.findTagsByBookAndType(keyword, limit);
                List<String> strings = new ArrayList<String>();
                if (tags != null && tags.length > 0) {
                    for (BookTag tag : tags) {
                        if (tag.labels != null && tag.labels.size() > 0) {
                            for (String item : tag.labels) {

                                // contains scans the whole list, so each duplicate check takes
                                // time linear in the number of strings gathered so far. The first
                                // occurrence of a label fixes its position.
                                if (!TextUtils.isEmpty(item) && !strings.contains(item)) {
                                    strings.add(item);

                                    // Stops and posts as soon as limit strings are gathered. With
                                    // a limit of 0 or less, the first added label already triggers
                                    // this, so exactly one string is posted. Example: limit 3 with
                                    // labels [a, a, b, c, d] posts [a, b, c].
                                    if (strings.size() >= limit) {
                                        postResult(0, strings);
                                        return;
                                    }
                                }

                            }
                        }
                    }
                }

                // Reached when the tags were null or empty, or held fewer than limit distinct
                // labels. It posts whatever was gathered, which may be an empty list.
                postResult(0, strings);

                break;
            case 1002:
                postResult(0, TagQueries.findTagsForBookPair(author, keyword));

                break;
            case 1003:
                postResult(0, TagQueries.findFlaggedTags(category, keyword));

                break;

        }

    }

    @Override
    public void onStatus(int code, Object data) {

    }

}

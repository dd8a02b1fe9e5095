/*
 * Holds one page of book lists parsed from a JSON reply: the wrapped lists, the link to the next
 * page and the total count. The sort scope and the more-pages flag are not read from JSON; callers
 * set them after construction.
 */
package com.netease.snailread.entity;

import java.util.ArrayList;
import java.util.List;

import com.netease.snailread.enumeration.VisibilityScope;
import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BookList分页
 */
public class BookListPage {
    private VisibilityScope sortType;
    private String nextUrl;
    private int totalCount;      // 书单数量
    private boolean hasMore;
    private List<BLWrapper> bookListWrappers;

    public BookListPage(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONArray jsonArray = jsonObject.optJSONArray("bookListWrappers");
            // When "bookListWrappers" is absent the list stays null rather than empty, and an
            // entry that is not a JSON object reaches BLWrapper as null.
            if (jsonArray != null) {
                bookListWrappers = new ArrayList<>();
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    BLWrapper book = new BLWrapper(jsonArray.optJSONObject(i));
                    bookListWrappers.add(book);
                }
            }
            nextUrl = JsonUtils.getString(jsonObject, "nextUrl");
            totalCount = jsonObject.optInt("totalCount");
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public void setSortType(VisibilityScope sortType) {
        this.sortType = sortType;
    }

    public List<BLWrapper> getBookListWrappers() {
        return bookListWrappers;
    }
}

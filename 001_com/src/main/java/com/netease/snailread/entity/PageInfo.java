package com.netease.snailread.entity;

/**
 * Where a paged list stands: the url of the next page (null on the last one) and the total count.
 */
public class PageInfo {

    private String nextUrl;
    private int totalCount;

    public PageInfo(String nextUrl, int totalCount) {
        this.nextUrl = nextUrl;
        this.totalCount = totalCount;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean hasMore() {
        return nextUrl != null && nextUrl.length() > 0;
    }
}

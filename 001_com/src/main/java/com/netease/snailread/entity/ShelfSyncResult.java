/*
 * Parses one page of a bookshelf sync response: the ids removed from the shelf, plus updated shelf
 * entries paired with their book data. On the last page the constructor also stores the server
 * time in AppPreferences, so building from JSON has that side effect. The shelfBooks and
 * updatedBookWrappers lists are filled together and stay index-aligned.
 */
package com.netease.snailread.entity;

import android.text.TextUtils;

import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ShelfSyncResult {
    private int totalCount;
    private long currentTime;
    private String nextUrl;
    private List<String> removedIds;
    private List<BookUpdateInfo> shelfBooks;
    private List<BookWrapper> updatedBookWrappers;

    public ShelfSyncResult() {

    }

    public ShelfSyncResult(JSONObject json) {
        if (json != null) {
            totalCount = json.optInt("totalCount");
            currentTime = json.optLong("currentTime");
            nextUrl = JsonUtils.getString(json, "nextUrl");
            // No further page: remember the server time of this sync
            if (TextUtils.isEmpty(nextUrl) && currentTime != 0) {
                AppPreferences.setBookShelfSynTime(currentTime);
            }
            JSONArray removedArray = json.optJSONArray("removed");
            // removedIds stays null when the response has no "removed" array.
            if (removedArray != null) {
                removedIds = new ArrayList<>();
                int size = removedArray.length();
                for (int i = 0; i < size; i++) {
                    removedIds.add(removedArray.optString(i));
                }
            }
            JSONArray updatedArray = json.optJSONArray("updated");
            if (updatedArray != null) {
                shelfBooks = new ArrayList<>();
                updatedBookWrappers = new ArrayList<>();
                int size = updatedArray.length();
                // Example: updated entries of types 3, 1 and 3, where the last lacks a
                // "bookWrapper" object, leave exactly one item in each list.
                for (int i = 0; i < size; i++) {
                    JSONObject updatedJson = updatedArray.optJSONObject(i);
                    if (updatedJson != null) {
                        BookUpdateInfo bui = new BookUpdateInfo(updatedJson.optJSONObject("shelfBook"));
                        // A freshly constructed object is never null, so this check always passes.
                        if (bui != null) {
                            // Only type 3 entries that carry a "bookWrapper" object are kept, and
                            // they are appended to both lists at once, so position i in shelfBooks
                            // matches position i in updatedBookWrappers; other types are skipped.
                            switch (bui.type) {
                                case 3:
                                    JSONObject bwJson = updatedJson.optJSONObject("bookWrapper");
                                    if (bwJson != null) {
                                        shelfBooks.add(bui);
                                        updatedBookWrappers.add(new BookWrapper(bwJson));
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public List<String> getRemovedIds() {
        return removedIds;
    }

    public List<BookWrapper> getUpdatedBookWrappers() {
        return updatedBookWrappers;
    }

    public List<BookUpdateInfo> getShelfBooks() {
        return shelfBooks;
    }
}

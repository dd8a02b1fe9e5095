/*
 * Parses a batch of note changes: the updated notes wrapped as BookNoteWrapper, the IDs of removed
 * notes, a next-page URL, a total count and the server's current time. Both lists stay null rather
 * than empty when their array is missing or empty, so callers must null-check them.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BookNoteUpdates {

    public List<BookNoteWrapper> updatedNotes;
    public List<Long> removedIds;
    public String nextUrl;
    public int totalCount;
    public long currentTime;

    /**
     * Leaves every field at its default (null lists, 0 numbers) for callers that fill the public
     * fields directly.
     */
    public BookNoteUpdates() {
    }

    public BookNoteUpdates(JSONObject json) {
        if (json != null) {
            JSONArray array = json.optJSONArray("updated");
            List<BookNoteWrapper> wrappers = null;
            if (array != null && array.length() > 0) {
                wrappers = new ArrayList<>();
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    // Elements that are not JSON objects are skipped, so updatedNotes can be
                    // shorter than the array.
                    if (obj != null) {
                        BookNoteWrapper wrapper = new BookNoteWrapper(obj);
                        wrappers.add(wrapper);
                    }
                }
            }
            updatedNotes = wrappers;

            array = json.optJSONArray("removed");
            List<Long> ids = null;
            if (array != null && array.length() > 0) {
                ids = new ArrayList<>();
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    long id = array.optLong(i);
                    // Drops 0, which optLong returns for missing or non-numeric entries, and keeps
                    // only the first of any repeat; for example [5, 0, 5, 7] becomes [5, 7].
                    if (id != 0 && !ids.contains(id)) {
                        ids.add(id);
                    }
                }
            }
            removedIds = ids;

            nextUrl = JsonUtils.getString(json, "nextUrl");
            totalCount = json.optInt("totalCount");
            // currentTime is 0 when the key is absent.
            currentTime = json.optLong("currentTime");
        }
    }
}

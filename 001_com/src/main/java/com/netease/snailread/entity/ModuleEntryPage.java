/*
 * Parses a page of a content module: the module itself, one entry, the next-page URL, and further
 * entries whose Java type depends on the module's type string. The further entries are held as
 * Parcelable, so one list can carry books, book reviews, answers or generic content entries.
 */
package com.netease.snailread.entity;

import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModuleEntryPage {

    private ContentModule module;

    private ContentEntry entry;

    private String nextUrl;

    private List<Parcelable> moreEntries;

    public ModuleEntryPage(JSONObject json) {
        if (json != null) {
            module = new ContentModule(json.optJSONObject("module"));
            entry = new ContentEntry(json.optJSONObject("entry"));
            // optString gives an empty string, not null, when nextUrl is absent.
            nextUrl = json.optString("nextUrl");
            JSONArray list = json.optJSONArray("moreEntries");
            if (list != null) {
                moreEntries = new ArrayList<Parcelable>();
                // For example, module type "BookReviewSubject" with three elements gives three
                // BookReview objects. Any type other than the three named here falls back to
                // ContentEntry.
                if ("Book".equals(module.getType())) {
                    for (int i = 0, size = list.length(); i < size; i++) {
                        moreEntries.add(new BookWrapper(list.optJSONObject(i)));
                    }
                } else if ("BookReviewSubject".equals(module.getType())) {
                    for (int i = 0, size = list.length(); i < size; i++) {
                        moreEntries.add(new BookReview(list.optJSONObject(i)));
                    }
                } else if ("AnswerSubject".equals(module.getType())) {
                    for (int i = 0, size = list.length(); i < size; i++) {
                        moreEntries.add(new AnswerWrapper(list.optJSONObject(i)));
                    }
                } else {
                    for (int i = 0, size = list.length(); i < size; i++) {
                        moreEntries.add(new ContentEntry(list.optJSONObject(i)));
                    }
                }
            } else {
                // An immutable empty list: callers can iterate it without a null check but must
                // not add to it.
                moreEntries = Collections.emptyList();
            }
        }
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public String getModuleType() {
        return module.getType();
    }

    public List<Parcelable> getMoreEntries() {
        return moreEntries;
    }

    public ContentEntry getEntry() {
        return entry;
    }
}

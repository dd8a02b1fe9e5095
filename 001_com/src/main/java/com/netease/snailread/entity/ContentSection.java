/*
 * Parses one section of a content page: its module header, a flag for whether a more link applies,
 * and the section's entries. The module type chooses the entry form. A "Book" type fills
 * bookWrappers and any other type fills contentEntries, so at most one of the two lists is
 * non-null. Only the content entries and the module have getters.
 */
package com.netease.snailread.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ContentSection {

    private ContentModule contentModule;
    private boolean moreLink;
    private List<BookWrapper> bookWrappers;
    private List<ContentEntry> contentEntries;

    public ContentSection(JSONObject json) {
        if (json != null) {
            moreLink = json.optBoolean("moreLink");
            // ContentModule accepts a null argument, so a missing "contentModule" still gives a
            // module whose type is null, and that sends the entries down the content-entry branch.
            contentModule = new ContentModule(json.optJSONObject("contentModule"));
            if (contentModule != null) {
                // Without an "entries" array both lists stay null, not empty.
                JSONArray jsonArr = json.optJSONArray("entries");
                if (jsonArr != null) {
                    // "Book" modules carry book wrappers, all others carry content entries
                    if ("Book".equals(contentModule.getType())) {
                        bookWrappers = new ArrayList<>();
                        for (int i = 0, size = jsonArr.length(); i < size; ++i) {
                            // A non-object element becomes null and is still handed to
                            // BookWrapper, which keeps list positions aligned with the array.
                            bookWrappers.add(new BookWrapper(jsonArr.optJSONObject(i)));
                        }
                    } else {
                        contentEntries = new ArrayList<>();
                        for (int i = 0, size = jsonArr.length(); i < size; ++i) {
                            ContentEntry contentEntry = new ContentEntry(jsonArr.optJSONObject(i));
                            contentEntries.add(contentEntry);
                        }
                    }
                }
            }
        }
    }

    public ContentModule getContentModule() {
        return contentModule;
    }

    public List<ContentEntry> getContentEntries() {
        return contentEntries;
    }

}

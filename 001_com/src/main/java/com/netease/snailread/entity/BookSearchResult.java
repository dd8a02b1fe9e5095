/*
 * Parses a book search response: the matched phrases, the next page URL and the found books as
 * BookWrapper objects. getBookId and getSearchKey derive single values from these for callers that
 * need only the first hit or the query text.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BookSearchResult {
    private String[] phrases;
    private String nextUrl;
    private List<BookWrapper> bookWrappers;

    public BookSearchResult(JSONObject json) {
        // phrases stays null unless a "phrases" array is found; bookWrappers likewise stays null
        // without a "bookWrappers" array.
        phrases = null;
        if (json != null) {
            nextUrl = JsonUtils.getString(json, "nextUrl");
            JSONArray phrasesArray = json.optJSONArray("phrases");
            if (phrasesArray != null) {
                phrases = new String[phrasesArray.length()];
                for (int i = 0; i < phrasesArray.length(); i++) {
                    // optString never returns null, so the phrases array holds no null entries.
                    phrases[i] = phrasesArray.optString(i);
                }
            }
            JSONArray bookWrappersArray = json.optJSONArray("bookWrappers");
            if (bookWrappersArray != null) {
                bookWrappers = new ArrayList<>();
                int count = bookWrappersArray.length();
                for (int i = 0; i < count; i++) {
                    bookWrappers.add(new BookWrapper(bookWrappersArray.optJSONObject(i)));
                }
            }
        }
    }

    public String[] getPhrases() {
        return phrases;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public List<BookWrapper> getBookWrappers() {
        return bookWrappers;
    }

    public List<BookWrapper> getBooks() {
        return getBookWrappers();
    }

    /** The id of the first book found, or null. */
    public String getBookId() {
        List<BookWrapper> books = getBookWrappers();
        // Only the first book is checked; if its wrapper has no book info the result is null even
        // when later books have it.
        if (books == null || books.isEmpty() || books.get(0).getBookInfo() == null) {
            return null;
        }
        return books.get(0).getBookInfo().bookId;
    }

    /** The phrases searched for, joined by spaces; null when there were none. */
    public String getSearchKey() {
        String[] phrases = getPhrases();
        if (phrases == null || phrases.length == 0) {
            return null;
        }
        // Example: phrases {"red", "sea"} give "red sea"; a single phrase is returned unchanged.
        return android.text.TextUtils.join(" ", phrases);
    }
}

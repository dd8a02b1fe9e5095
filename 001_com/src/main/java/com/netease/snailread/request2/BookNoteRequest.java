/*
 * Runs local book note and tag operations, and sends matching server requests, chosen by an
 * integer type code. Each static factory sets that code and stores only the inputs that type
 * needs. execute dispatches on getType() to either build a server request (add, update or delete
 * notes, fetch by key) or do local tag work through TagQueries and BookPageCache. JSON replies
 * come back through onSuccess, which writes server note ids and times onto local tags or removes
 * tags. getBatchEntry and buildBody produce the same request descriptions for batch sending. Type
 * 1141 chains these steps: loadTagNotes turns one tag into a note or an id and reuses the add,
 * update or delete senders.
 */
package com.netease.snailread.request2;

import android.text.TextUtils;

import com.netease.http.core.Request;
import com.netease.http.task.ResultTask;
import com.netease.snailread.bitmap.JsonObjectTask;
import com.netease.snailread.request.api.ApiRequest;
import com.netease.snailread.book.cache.BookPageCache;
import com.netease.snailread.book.group.TagQueries;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.entity.BookNoteUpdates;
import com.netease.snailread.entity.BookNoteWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance carries one operation; getType() picks which fields are read, so only the fields
 * set by the matching factory are meaningful.
 */
public class BookNoteRequest extends com.netease.snailread.bitmap.ApiRequest {

    /**
     * Book whose tags are deleted (1139) or loaded (1140).
     */
    private String bookId;

    /**
     * Path passed straight to ApiRequest.get for type 1136; empty means nothing is fetched.
     */
    private String key;

    /**
     * Notes serialized into the JSON body for 1131 and 1132, and filled by loadTagNotes for 1141.
     */
    private List<BookNoteWrapper> noteWrappers;

    /**
     * Server note ids, which are the actionTime values of local tags, sent as a form body for 1133
     * and 1141 and removed locally after success.
     */
    private List<Long> noteIds;

    /**
     * Local tag to sync for type 1141, and the value posted back when that operation ends.
     */
    private long tagId;

    private BookTag tagToSave;

    /**
     * Resets every field except tagToSave, which stays at its default null until forTagSave sets
     * it.
     */
    protected BookNoteRequest(int what) {
        super(what);
        bookId = null;
        key = null;
        noteWrappers = null;
        noteIds = null;
        tagId = 0L;
    }

    public static BookNoteRequest forKey(String key) {
        BookNoteRequest request = new BookNoteRequest(1136);
        request.key = key;
        return request;
    }

    public static BookNoteRequest forBookDelete(String bookId) {
        BookNoteRequest request = new BookNoteRequest(1139);
        request.bookId = bookId;
        return request;
    }

    public static BookNoteRequest forBookLoad(String bookId) {
        BookNoteRequest request = new BookNoteRequest(1140);
        request.bookId = bookId;
        return request;
    }

    public static BookNoteRequest forAdd(List<BookNoteWrapper> noteWrappers) {
        BookNoteRequest request = new BookNoteRequest(1131);
        request.noteWrappers = noteWrappers;
        return request;
    }

    public static BookNoteRequest forUpdate(List<BookNoteWrapper> noteWrappers) {
        BookNoteRequest request = new BookNoteRequest(1132);
        request.noteWrappers = noteWrappers;
        return request;
    }

    /**
     * The list holds tag actionTime values, which applyNotesToTags sets to the server bookNoteId,
     * so they are sent as note ids.
     */
    public static BookNoteRequest forDelete(List<Long> actionTimes) {
        BookNoteRequest request = new BookNoteRequest(1133);
        request.noteIds = actionTimes;
        return request;
    }

    public static BookNoteRequest forTagId(long tagId) {
        BookNoteRequest request = new BookNoteRequest(1141);
        request.tagId = tagId;
        return request;
    }

    public static BookNoteRequest forTagSave(BookTag tag) {
        BookNoteRequest request = new BookNoteRequest(1143);
        request.tagToSave = tag;
        return request;
    }

    @Override
    public void execute() {
        // There is no default branch, so an unknown type sends nothing and posts no result.
        switch (getType()) {
            case 1131:
                addNote();
                break;
            case 1132:
                updateNote();
                break;
            case 1133:
                deleteNotes();
                break;
            case 1136:
                // An empty or null key finishes at once with a null result instead of sending a
                // request.
                if(TextUtils.isEmpty(key)) {
                    postResult(0, null);
                    break;
                }
                notifyResult(ApiRequest.get(key));
                break;
            case 1139:
                deleteBookTags();
                break;
            case 1140:
                loadBookTags();
                break;
            case 1141:
                loadTagNotes();
                break;
            case 1143:
                saveTag();
                break;
        }
    }

    /**
     * Returns a JSON string with url, method, body and contentType for the three note-writing
     * types; any other type returns null.
     */
    @Override
    public String getBatchEntry() {
        org.json.JSONObject ret = null;
        switch (getType()) {
            case 1131:
                try {
                    ret = new org.json.JSONObject();
                    ret.put("url", "/booknote/add.json");
                    ret.put("method", "POST");
                    ret.put("body", buildBody());
                    ret.put("contentType", "application/json");
                } catch (Exception e) {
                }
                break;
            case 1132:
                try {
                    ret = new org.json.JSONObject();
                    ret.put("url", "/booknote/update.json");
                    ret.put("method", "POST");
                    ret.put("body", buildBody());
                    ret.put("contentType", "application/json");
                } catch (Exception e) {
                }
                break;
            case 1133:
                try {
                    ret = new org.json.JSONObject();
                    ret.put("url", "/booknote/del.json");
                    ret.put("method", "POST");
                    ret.put("body", buildBody());
                    // Form content type because buildBody returns "bookNoteIds=..." for this type
                    // rather than JSON.
                    ret.put("contentType", "application/x-www-form-urlencoded");
                } catch (Exception e) {
                }
                break;
        }
        return ret != null ? ret.toString() : null;
    }

    /**
     * For 1141 the body format follows whichever list loadTagNotes filled: a JSON array of notes,
     * or a form list of ids.
     */
    String buildBody() {
        switch (getType()) {
            case 1131:
            case 1132:
                // An empty or null list yields a null body; the senders check the list themselves
                // before calling this.
                if (noteWrappers != null && noteWrappers.size() > 0) {
                    org.json.JSONArray array = new org.json.JSONArray();
                    for (BookNoteWrapper wrapper : noteWrappers) {
                        array.put(wrapper.toJson());
                    }
                    return array.toString();
                }
                break;
            case 1141:
                if (noteWrappers != null && noteWrappers.size() > 0) {
                    org.json.JSONArray array = new org.json.JSONArray();
                    for (BookNoteWrapper wrapper : noteWrappers) {
                        array.put(wrapper.toJson());
                    }
                    return array.toString();
                } else if(noteIds != null && noteIds.size() > 0) {
                    // Example: ids [5, 9] build "5,9,", the trailing comma is removed, and the
                    // result is "bookNoteIds=5,9"; the non-empty check keeps deleteCharAt in
                    // range.
                    StringBuilder builder = new StringBuilder();
                    for (Long actionTime : noteIds) {
                        builder.append(actionTime).append(",");
                    }
                    builder.deleteCharAt(builder.length() - 1);
                    return "bookNoteIds=" + builder.toString();
                }
                break;
            case 1133:
                if (noteIds != null && noteIds.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (Long actionTime : noteIds) {
                        builder.append(actionTime).append(",");
                    }
                    builder.deleteCharAt(builder.length() - 1);
                    return "bookNoteIds=" + builder.toString();
                }
                break;
        }
        return null;
    }

    @Override
    public void onFailure(int code, Object resultObject) {
        super.onFailure(code, resultObject);
    }

    @Override
    public void onSuccess(int code, Object resultObject) {
        // A reply that is not a JSONObject, or whose "code" is anything but 0 (a missing code
        // reads as -1), is reported as a failure with code 0.
        if (resultObject == null || !(resultObject instanceof org.json.JSONObject)) {
            onFailure(0, null);
        } else {
            org.json.JSONObject json = (org.json.JSONObject) resultObject;
            if (json.optInt("code", -1) != 0) {
                onFailure(0, null);
            } else {
                switch (getType()) {
                    case 1131:
                    case 1132:
                        applyResponse(json);
                        postResult(0, null);
                        break;
                    // Types that finish locally in execute (1139, 1140, 1143) have no case here.
                    case 1141:
                        // A non-null noteIds means loadTagNotes took the delete path, so the
                        // matching local tags are removed; otherwise the returned notes are
                        // written onto tags.
                        if(noteIds != null) {
                            removeNoteIds();
                        } else {
                            applyResponse(json);
                        }
                        postResult(0, tagId);
                        break;
                    case 1133:
                        removeNoteIds();
                        postResult(0, null);
                        break;
                    // The whole reply is wrapped in BookNoteUpdates for the fetch-by-key type.
                    case 1136:
                        postResult(0, new BookNoteUpdates(json));
                        break;
                }
            }
        }
    }

    @Override
    public ResultTask newTask(Object result, int mode, int code) {
        return new JsonObjectTask(this, result, mode, code);
    }


    /**
     * An empty or null list finishes with postStatus(0, null) and no request; otherwise the JSON
     * array from buildBody is posted.
     */
    private void addNote() {
        Request request = ApiRequest.postJson("/booknote/add.json");
        if (noteWrappers == null || noteWrappers.size() == 0) {
            postStatus(0, null);
            return;
        }
        request.setBody(buildBody());
        notifyResult(request);
    }

    private void updateNote() {
        Request request = ApiRequest.postJson("/booknote/update.json");
        if (noteWrappers == null || noteWrappers.size() == 0) {
            postStatus(0, null);
            return;
        }
        request.setBody(buildBody());
        notifyResult(request);
    }

    private void deleteNotes() {
        Request request = ApiRequest.postForm("/booknote/del.json");
        if (noteIds == null || noteIds.size() == 0) {
            postStatus(0, null);
            return;
        }
        request.setBody(buildBody());
        notifyResult(request);
    }

    /**
     * Does nothing on the server unless tagId is positive and the tag exists; every path that
     * sends nothing ends by posting tagId.
     */
    private void loadTagNotes() {
        BookTag tag = null;
        if (tagId > 0 && (tag = TagQueries.findTagById(tagId)) != null) {
            // action 1: upload the tag as a note, action 2: delete its note on the server
            switch (tag.action) {
                // The tag is turned into one note through a page cache that is released before
                // sending; noteIds is cleared so onSuccess takes the applyResponse path.
                case 1: {
                    BookNoteWrapper note;
                    BookPageCache cache = new BookPageCache(tag.bookId, "application/prisbookcontainer");
                    note = cache.toNoteWrapper(tag);
                    cache.release();
                    List<BookNoteWrapper> noteWrappers = new ArrayList<BookNoteWrapper>();
                    noteWrappers.add(note);
                    this.noteIds = null;
                    this.noteWrappers = noteWrappers;
                    // A positive actionTime means the tag already holds a server note id, so the
                    // note is updated; otherwise it is added.
                    if (tag.actionTime > 0) {
                        updateNote();
                    } else {
                        addNote();
                    }
                    return;
                }
                // Deletion needs a server id; with actionTime 0 or below nothing is sent and
                // control falls through to posting tagId.
                case 2:
                    noteWrappers = null;
                    if(tag.actionTime > 0) {
                        noteIds = new ArrayList<Long>();
                        noteIds.add(tag.actionTime);
                        deleteNotes();
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
        postResult(0, tagId);
    }

    /**
     * Runs locally with no server request and always posts a null result.
     */
    private void deleteBookTags() {
        TagQueries.exportBookContainer(bookId);
        postResult(0, null);
    }

    /**
     * Fills page data for recent tags of the book and saves those that come back non-null; the
     * posted result is true only if at least one tag was saved.
     */
    private void loadBookTags() {
        boolean success = false;
        BookTag[] tagsInDb = TagQueries.findRecentTags(bookId);
        List<BookTag> tagsToSave = new ArrayList<BookTag>();
        if (tagsInDb != null && tagsInDb.length > 0) {
            String book = null;
            BookPageCache cache = null;
            for (BookTag tag : tagsInDb) {
                // A cache is opened only when the book id changes from the previous tag, and the
                // old one is released first; tags for books A, A, B open two caches.
                if (book == null || !book.equals(tag.bookId)) {
                    book = tag.bookId;
                    if (cache != null) {
                        cache.release();
                    }
                    cache = new BookPageCache(book, "application/prisbookcontainer");
                }
                // A null return drops that tag from the save list.
                tag = cache.fillTagPages(tag);
                if (tag != null) {
                    tagsToSave.add(tag);
                }
            }
            if (cache != null) {
                cache.release();
            }
            if (tagsToSave.size() > 0) {
                TagQueries.saveTags(tagsToSave);
                success = true;
            }
        }
        postResult(0, success);
    }

    /**
     * Turns the "bookNoteWrappers" array into a map keyed by clientBookNoteId; with a duplicate
     * key the later entry wins, and a missing or empty array leaves the map null so nothing is
     * applied.
     */
    void applyResponse(org.json.JSONObject json) {
        if(json != null) {
            org.json.JSONArray noteResults = json.optJSONArray("bookNoteWrappers");
            Map<String, BookNoteWrapper> noteMapToSave = null;
            if (noteResults != null && noteResults.length() > 0) {
                noteMapToSave = new HashMap<>();
                int size = noteResults.length();
                for (int i = 0; i < size; ++i) {
                    org.json.JSONObject noteObj = noteResults.optJSONObject(i);
                    if (noteObj != null) {
                        BookNoteWrapper noteWrapper = new BookNoteWrapper(noteObj);
                        // The client id is the key that links a returned note to the local tag
                        // that produced it.
                        noteMapToSave.put(noteWrapper.bookNote.clientBookNoteId, noteWrapper);
                    }
                }
            }
            applyNotesToTags(noteMapToSave);
        }
    }

    /**
     * Only tags whose clientId matches a returned note are changed and saved; a null or empty map
     * does nothing.
     */
    void applyNotesToTags(Map<String, BookNoteWrapper> noteMapToSave) {
        if (noteMapToSave != null && noteMapToSave.size() > 0) {
            BookTag[] tagsInDb = TagQueries.findTypeOneTags(null);
            if (tagsInDb != null && tagsInDb.length > 0) {
                List<BookTag> tagsToSave = new ArrayList<BookTag>();
                for (BookTag tag : tagsInDb) {
                    if (tag.clientId != null && noteMapToSave.containsKey(tag.clientId)) {
                        BookNoteWrapper noteWrapper = noteMapToSave.get(tag.clientId);
                        // The server note id is stored in actionTime, so a later loadTagNotes
                        // updates or deletes this note instead of adding it again.
                        tag.actionTime = noteWrapper.bookNote.bookNoteId;
                        tag.createTime = noteWrapper.bookNote.createTime;
                        tag.modificationTime = noteWrapper.bookNote.updateTime;
                        // Action 0 matches neither case in loadTagNotes, so a synced tag is not
                        // sent again.
                        tag.action = 0;
                        tagsToSave.add(tag);
                    }
                }
                if (tagsToSave.size() > 0) {
                    TagQueries.saveTags(tagsToSave);
                }
            }
        }
    }

    /**
     * Removes local tags by the same ids that were deleted on the server; a null or empty list
     * does nothing.
     */
    private void removeNoteIds() {
        if (noteIds != null && noteIds.size() > 0) {
            TagQueries.removeTags(noteIds);
        }
    }

    /**
     * Runs locally: marks the tag visible and fills its page data; the return value of
     * fillTagPages is not used, and tagToSave itself is posted, null included.
     */
    private void saveTag() {
        if (tagToSave != null) {
            BookPageCache cache = new BookPageCache(tagToSave.bookId, "application/prisbookcontainer");
            tagToSave.visible = true;
            cache.fillTagPages(tagToSave);
            cache.release();
        }
        postResult(0, tagToSave);
    }

}

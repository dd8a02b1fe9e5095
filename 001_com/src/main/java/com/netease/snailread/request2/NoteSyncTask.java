/*
 * Synchronises a user's reading progress, bookmarks and book notes with the server, acting as a
 * request group whose behaviour depends on the request type chosen by the static factories. The
 * simple types send one request and parse the reply in onSuccess. The note sync types add child
 * tasks and react in onChildSuccess according to the child's type. fetchBookNotes chains these
 * steps: it pushes local note changes, then pulls changed notes page by page, then fetches book
 * info and catalogs for books without local state. Fields such as noteBookIds and serverSyncTime
 * are shared across these callbacks within one instance.
 */
package com.netease.snailread.request2;

import android.text.TextUtils;

import com.netease.http.core.Request;
import com.netease.http.task.ResultTask;
import com.netease.snailread.book.cache.BookPageCache;
import com.netease.snailread.book.group.TagQueries;
import com.netease.snailread.book.model.BookMark;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.database.AccountDao;
import com.netease.snailread.entity.BookNoteUpdates;
import com.netease.snailread.entity.BookNoteWrapper;
import com.netease.snailread.entity.ReadProgress;
import com.netease.snailread.bitmap.JsonObjectTask;
import com.netease.snailread.bitmap.ParamBundle;
import com.netease.snailread.bitmap.RequestGroup;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.request.api.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteSyncTask extends RequestGroup{

    /**
     * Null means all books. For type 1134 it is then left out of the URL, and when the sync
     * completes the time is stored account-wide.
     */
    private String bookId=null;
    /**
     * Sent as the time parameter of the first note sync page.
     */
    private long lastSyncTime=0;
    /**
     * Ids of the books whose read logs are fetched, joined into one query parameter.
     */
    private List<String> bookIds=null;
    /**
     * Reused for each response item in onSuccess, and each cache is released before the next item.
     */
    private BookPageCache bookStore=null;
    /**
     * Book ids collected from notes and tags.
     */
    private List<String> noteBookIds=null;
    private ReadProgress progress=null;
    /**
     * Stays -1 until a type 1134 child reports back. It then holds the server time, or the device
     * clock when the server sent zero or less.
     */
    private long serverSyncTime=-1;

    protected NoteSyncTask(int requestType){
        super(requestType);
    }

    /**
     * Type 1101. An empty or null list posts status 0 without sending a request.
     */
    public static NoteSyncTask fetchReadLogs(List<String> bookIds){
        NoteSyncTask task = new NoteSyncTask(1101);
        task.bookIds=bookIds;
        return task;
    }

    /**
     * Type 1102. progress must be non-null, since its bookId is read here.
     */
    public static NoteSyncTask uploadProgress(ReadProgress progress){
        NoteSyncTask task = new NoteSyncTask(1102);
        task.bookId=progress.bookId;
        task.progress=progress;
        return task;
    }

    /**
     * Type 1103 pushes the book's locally deleted and added bookmarks in one batch.
     */
    public static NoteSyncTask loadLocalNotes(String bookId){
        NoteSyncTask task = new NoteSyncTask(1103);
        task.bookId=bookId;
        return task;
    }

    /**
     * Type 1134 pulls changed notes from the server.
     */
    public static NoteSyncTask syncBookNotes(long lastSyncTime, String bookId) {
        NoteSyncTask task = new NoteSyncTask(1134);
        task.lastSyncTime = lastSyncTime;
        task.bookId=bookId;
        return task;
    }

    /**
     * Type 1144 works only on local tags and posts the ids of books that still need fetching.
     */
    public static NoteSyncTask syncTagDeletions(String bookId){
        NoteSyncTask task = new NoteSyncTask(1144);
        task.bookId=bookId;
        return task;
    }

    /**
     * Type 1138 fetches book info and catalogs for the given ids in one batch.
     */
    public static NoteSyncTask fetchBookInfos(List<String> bookIds){
        NoteSyncTask task = new NoteSyncTask(1138);
        task.noteBookIds=bookIds;
        return task;
    }

    /**
     * Type 1137 uploads locally added, changed and deleted notes.
     */
    public static NoteSyncTask pushBookNotes(String bookId){
        NoteSyncTask task = new NoteSyncTask(1137);
        task.bookId=bookId;
        return task;
    }

    /**
     * Type 1130 runs the full note sync chain for one book, or for all books when bookId is null.
     */
    public static NoteSyncTask fetchBookNotes(long lastSyncTime,String bookId){
        NoteSyncTask task = new NoteSyncTask(1130);
        task.lastSyncTime=lastSyncTime;
        task.bookId=bookId;
        task.serverSyncTime=-1;
        return task;
    }

    @Override
    public void execute() {
        Request req;
        switch(getType()){
            case 1101:
            case 1104:
                req= ApiRequest.get("/readlog.json");
                if(bookIds==null || bookIds.size()==0){
                    postStatus(0,null);
                    return;
                }

                // Joins the ids with commas; for example, ["a","b","c"] gives "a,b,c".
                String val=null;
                for(String s:bookIds){
                    if(val==null){
                        val=s;
                    }
                    else{
                        val=val+","+s;
                    }
                }
                req.addQueryParam("bookIds",val);
                notifyResult(req);
                break;
            case 1102:
                req=ApiRequest.postJson("/readlog/progress/upload.json");
                // Without a book id nothing is uploaded, and status 0 is posted.
                if(TextUtils.isEmpty(bookId)){
                    postStatus(0,null);
                    break;
                }

                try {
                    JSONArray data=new JSONArray();
                    // The body is a JSON array holding the single progress object; a failure here
                    // posts status 0 instead.
                    data.put(progress.toJson());
                    req.setBody(data.toString());
                    notifyResult(req);
                }
                catch(Exception e){
                    postStatus(0,null);
                }
                break;
            case 1134:
                // Example: lastSyncTime 0 and a null bookId give
                // /booknote/sync.json?time=0&pageSize=100.
                String url = "/booknote/sync.json?time="+lastSyncTime+"&pageSize=100";
                if(!TextUtils.isEmpty(bookId)){
                    url+="&bookId="+bookId;
                }
                // The reply is handled in onChildSuccess, and any further pages are requested from
                // its nextUrl.
                addChild(BookNoteRequest.forKey(url));
                break;
            case 1144:
                syncBookTags();
                break;
            case 1138:
                // Batch type 143 reports back through onChildSuccess, which posts a null result.
                BatchTask batch = BatchTask.createBatch(143,false,new com.netease.snailread.bitmap.ApiRequest[0]);
                batch.addTask(BookInfoTask.createInfos(noteBookIds));
                batch.addTask(CatalogTask.createCatalogs(noteBookIds));
                addChild(batch);
                break;
            case 1137:
                uploadNoteChanges();
                break;
            case 1130:
                // Starts the chain with the push; when the 1137 child succeeds, onChildSuccess
                // starts the pull.
                addChild(pushBookNotes(bookId));
                break;
            case 1103:
                // Deletions are added to the batch before additions, and batch type 142 posts
                // bookId on success.
                batch = BatchTask.createBatch(142,false,new com.netease.snailread.bitmap.ApiRequest[0]);
                BookMark[] pages = BookFacade.getDeletedBookMarks(bookId);
                if(pages!=null && pages.length>0){
                    List<BookMark> items = new ArrayList<>();
                    for(BookMark mi:pages){
                        items.add(mi);
                    }
                    batch.addTask(BookmarkRequest.deleteBookmarks(items));
                }

                pages = BookFacade.getAddedBookMarks(bookId);
                if(pages!=null && pages.length>0){
                    List<BookMark> items = new ArrayList<>();
                    for(BookMark mi:pages){
                        items.add(mi);
                    }
                    batch.addTask(BookmarkRequest.addBookmarks(bookId,items));
                }
                addChild(batch);
                break;
        }

    }

    @Override
    public String getBatchEntry() {
        return null;
    }

    @Override
    public void onFailure(int code, Object obj) {
        super.onFailure(code, obj);
    }

    @Override
    public void onSuccess(int code, Object obj) {
        // Any non-JSONObject response, including null, is handled as a failure with code 0.
        if(obj==null || obj instanceof JSONObject==false){
            onFailure(0,null);
            return;
        }

        JSONObject respJson = (JSONObject)obj;
        switch(getType()){
            case 1102:
                postResult(0,bookId);
                break;
            case 1101:
                // Each item's readProgress object becomes a ReadProgress, with readSpeed taken
                // from the item itself; optDouble yields NaN when readSpeed is missing. Items
                // lacking either object are skipped.
                JSONArray result = respJson.optJSONArray("data");
                if(result!=null && result.length()>0){
                    Map progresses = new HashMap<>();
                    JSONObject item;
                    JSONObject progressObj;
                    ReadProgress progress;
                    int len = result.length();
                    for(int i=0;i<len;++i){
                        item = result.optJSONObject(i);
                        if(item==null){
                            continue;
                        }
                        progressObj = item.optJSONObject("readProgress");
                        if(progressObj==null){
                            continue;
                        }
                        progress = new ReadProgress(progressObj);
                        progress.readSpeed=item.optDouble("readSpeed");
                        bookStore=new BookPageCache(progress.bookId, "application/prisbookcontainer");
                        // Stores the BookState built from the local cache when there is one, or
                        // else the raw ReadProgress. Entries are keyed by book id, so a later item
                        // for the same book replaces an earlier one.
                        BookState state = bookStore.buildBookState(progress);
                        if(state!=null){
                            progresses.put(state.bookId,state);
                        }
                        else{
                            progresses.put(progress.bookId,progress);
                        }
                        bookStore.release();
                    }
                    postResult(0,progresses);
                }
                else{
                    // An empty or missing data array posts null rather than an empty map.
                    postResult(0,null);
                }
                break;
            case 1104:
                result = respJson.optJSONArray("data");
                if(result!=null && result.length()>0){
                    Map progresses = new HashMap<>();
                    JSONObject progressObj;
                    JSONObject item;
                    ReadProgress progress;
                    int len = result.length();
                    for(int i=0;i<len;++i){
                        item = result.optJSONObject(i);
                        if(item==null){
                            continue;
                        }
                        progressObj = item.optJSONObject("readProgress");
                        if(progressObj==null){
                            continue;
                        }
                        progress = new ReadProgress(progressObj);
                        progress.readSpeed=item.optDouble("readSpeed");
                        bookStore=new BookPageCache(progress.bookId, "application/prisbookcontainer");
                        // Unlike type 1101, an item whose state cannot be built is dropped, so
                        // this map holds only BookState values.
                        BookState state = bookStore.buildBookStats(progress);
                        if(state!=null){
                            progresses.put(state.bookId,state);
                        }
                        bookStore.release();
                    }
                    postResult(0,progresses);
                }
                else{
                    postResult(0,null);
                }
                break;
        }
    }

    @Override
    public void onChildError(int code, int type, int serial, Object result) {
        postStatus(code,bookId);
    }

    @Override
    public void onChildSuccess(int code, int type, int serial, Object result) {
        switch(type){
            case 142:
                postResult(0,bookId);
                break;
            // Type 144 is the upload batch from uploadNoteChanges; its success completes a 1137
            // task with a null result.
            case 144:
                postResult(0,null);
                break;
            case 143:
                postResult(0,null);
                break;
            // In the 1130 chain, the pull's bundle carries the server time under key 1 and, under
            // key 2, the ids of books without local state. When there are such ids, their book
            // info is fetched first and forBookDelete follows in the 1138 case; otherwise
            // forBookDelete is added at once.
            case 1134:
                if(result!=null){
                    ParamBundle data = (ParamBundle)result;
                    long now = (Long)data.get(1);
                    serverSyncTime=now<=0?System.currentTimeMillis():now;
                    List<String> bookIds = (List<String>)data.get(2);
                    if(bookIds!=null && bookIds.size()>0){
                        addChild(NoteSyncTask.fetchBookInfos(bookIds));
                        break;
                    }
                }
                addChild(BookNoteRequest.forBookDelete(bookId));
                break;
            case 1138:
                addChild(BookNoteRequest.forBookDelete(bookId));
                break;
            case 1137:
                addChild(NoteSyncTask.syncBookNotes(lastSyncTime,bookId));
                break;
            case 1136:
                if(result==null || result instanceof BookNoteUpdates==false){
                    postStatus(0,null);
                    return;
                }
                BookNoteUpdates update=(BookNoteUpdates)result;
                saveNoteSync(update);
                if(!TextUtils.isEmpty(update.nextUrl)){
                    // Each page of notes is saved before the next one is fetched. When nextUrl is
                    // set, another request is added, unless the task was cancelled, in which case
                    // status 10005 is posted.
                    if(isCancelled()){
                        postStatus(10005,bookId);
                        cancel();
                        return;
                    }
                    addChild(BookNoteRequest.forKey(update.nextUrl));
                    return;
                }

                // After the last page, local tags are merged into noteBookIds, and the sync time
                // is stored only when the server sent a positive time.
                mergeBookTags();
                if(update.currentTime>0){
                    // A null bookId marks an all-books sync, so the time is also saved under the
                    // current account token.
                    if(bookId==null){
                        AccountDao.setLastSyncNote(UserSession.getInstance().getToken(),update.currentTime);
                        BookFacade.updateNoteSyncTime(null, update.currentTime);
                    }
                    else {
                        BookFacade.updateNoteSyncTime(bookId, update.currentTime);
                    }
                }

                ParamBundle data = new ParamBundle();
                data.put(1,update.currentTime);
                data.put(2,noteBookIds);
                postResult(0,data);
                break;
            case 1139:
                // Reports the server time recorded in the 1134 step together with the book id.
                data = new ParamBundle();
                data.put(1,serverSyncTime);
                data.put(2,bookId);
                postResult(0,data);
                break;
        }
    }

    @Override
    public ResultTask newTask(Object result, int mode, int code) {
        // Responses for this group are handled by a JsonObjectTask bound to it.
        return new JsonObjectTask(this,result,mode,code);
    }

    /**
     * Saves updated notes as BookTags and collects each distinct book id into noteBookIds. It then
     * removes deleted notes by id, dropping duplicate ids first; for example, [5, 5, 7] becomes
     * [5, 7].
     */
    private void saveNoteSync(BookNoteUpdates update){
        if(update.updatedNotes!=null){
            List<BookTag> marks=new ArrayList<>();
            BookTag mark;
            if(noteBookIds==null){
                noteBookIds=new ArrayList<>();
            }
            for(BookNoteWrapper wrapper:update.updatedNotes){
                mark= BookPageCache.toBookTag(wrapper);
                if(!noteBookIds.contains(mark.bookId)){
                    noteBookIds.add(mark.bookId);
                }
                marks.add(mark);
            }
            TagQueries.saveTags(marks);
        }

        if(update.removedIds!=null){
            List<Long> ids = new ArrayList<>();
            for(Long id:update.removedIds){
                if(!ids.contains(id)){
                    ids.add(id);
                }
            }
            TagQueries.removeTags(ids);
        }
    }

    /**
     * Adds the book ids of recent local tags to noteBookIds, then removes ids that already have a
     * local book state, so only books unknown locally remain. Example: [a, b, c] with state ids
     * [b] leaves [a, c].
     */
    private void mergeBookTags(){
        if(noteBookIds==null){
            noteBookIds=new ArrayList<>();
        }
        BookTag[] marks = TagQueries.findRecentTags(bookId);
        if(marks!=null && marks.length>0){
            for(BookTag m:marks){
                if(m!=null && m.bookId!=null){
                    if(!noteBookIds.contains(m.bookId)){
                        noteBookIds.add(m.bookId);
                    }
                }
            }
        }

        if(noteBookIds.size()!=0){
            List<String> stateIds=BookFacade.getStateIds();
            if(stateIds!=null && stateIds.size()>0){
                // Iterates backwards so that removing by index does not skip the element that
                // shifts into the removed slot.
                for(int i=noteBookIds.size()-1;i>=0;--i){
                    if(stateIds.contains(noteBookIds.get(i))){
                        noteBookIds.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Builds one batch of type 144 holding a delete request, an add request and an update request,
     * each only when needed. When nothing needs sending, it posts a null result at once instead of
     * adding a child.
     */
    private void uploadNoteChanges(){
        BatchTask batch = BatchTask.createBatch(144,false,new com.netease.snailread.bitmap.ApiRequest[0]);
        BookTag[] tags = TagQueries.findTypeTwoTags(bookId);
        List<Long> ids;
        if(tags!=null && tags.length>0){
            ids = new ArrayList<>();
            for(BookTag mark:tags){
                // A type-two tag with actionTime 0 is only removed locally. The distinct
                // actionTime values of the other type-two tags are sent as the ids to delete.
                if(mark.actionTime==0){
                    TagQueries.removeTag(mark.tagId);
                }
                if(mark.actionTime!=0 && !ids.contains(mark.actionTime)){
                    ids.add(mark.actionTime);
                }
            }
            if(ids.size()>0){
                batch.addTask(BookNoteRequest.forDelete(ids));
            }
        }

        tags = TagQueries.findTypeOneTags(bookId);
        List<BookNoteWrapper> adds = new ArrayList<>();
        List<BookNoteWrapper> updates = new ArrayList<>();
        BookPageCache store=null;
        String curBookId=null;
        if(tags!=null && tags.length>0){
            for(BookTag mark:tags){
                // One BookPageCache is kept open for each run of tags with the same book id. It is
                // released when the id changes and again after the loop.
                if(curBookId==null || !curBookId.equals(mark.bookId)){
                    curBookId=mark.bookId;
                    if(store!=null){
                        store.release();
                    }
                    store=new BookPageCache(curBookId,"application/prisbookcontainer");
                }
                BookNoteWrapper note = store.toNoteWrapper(mark);
                // A nonzero actionTime sends the note as an update, and zero sends it as an add.
                if(mark.actionTime!=0){
                    updates.add(note);
                }
                else{
                    adds.add(note);
                }
            }
            if(store!=null){
                store.release();
            }
            if(adds.size()>0){
                batch.addTask(BookNoteRequest.forAdd(adds));
            }
            if(updates.size()>0){
                batch.addTask(BookNoteRequest.forUpdate(updates));
            }
        }
        if(!batch.isEmpty()){
            addChild(batch);
        }
        else{
            postResult(0,null);
        }
    }

    /**
     * Rebuilds noteBookIds from this book's recent tags, filters out books with local state
     * through mergeBookTags, and posts the remaining ids. When no id remains and some tag has an
     * empty beginTitle, the book container is exported first.
     */
    private void syncBookTags(){
        noteBookIds=new ArrayList<>();
        BookTag[] marks = TagQueries.findRecentTags(bookId);
        boolean isNewBook=false;
        if(marks!=null && marks.length>0){
            for(BookTag m:marks){
                if(m!=null && m.bookId!=null){
                    if(!noteBookIds.contains(m.bookId)){noteBookIds.add(m.bookId);}
                    if(!isNewBook && TextUtils.isEmpty(m.beginTitle)){isNewBook=true;}
                }
            }
        }

        // mergeBookTags reads the same tags again, and ids already in the list are not added
        // twice.
        mergeBookTags();
        if(noteBookIds.size()==0 && isNewBook){
            TagQueries.exportBookContainer(bookId);
        }
        postResult(0,noteBookIds);
    }
}

/*
 * Fetches one chapter's file, moves it into the book's cache container and marks the chapter
 * downloaded. execute records whether the file already exists, then either adds a cipher child for
 * this one chapter first (fromBatch) or fetches the file straight away; a cipher success of type
 * 112 leads to the same fetch. The fetch child's 122 success hands over a loaded file, which
 * replaces or yields to the cached one under a class-wide lock before the chapter id is posted.
 */
package com.netease.snailread.transaction.book;

import com.netease.common.Logger;
import com.netease.http.cache.CacheManager;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.bitmap.ApiRequest;
import com.netease.snailread.bitmap.LoadedImage;
import com.netease.snailread.bitmap.RequestGroup;
import com.netease.snailread.bitmap.ResourceTransaction;
import com.netease.snailread.request2.CipherTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChapterFileTransaction extends RequestGroup {

    private String bookId = null;
    /**
     * Path of the chapter file relative to the base URL from AppPreferences.
     */
    private String fileName = null;
    private String chapterId = null;
    private boolean fromBatch = false;
    /** the chapter's file was there when this fetch began: the fetched one replaces it */
    private boolean replacing = false;

    // Constructor
    protected ChapterFileTransaction(int type) {
        super(type);
    }

    // Variant constructor
    public static ApiRequest createForChapter(String bookId, String chapterId, String fileName, boolean fromBatch) {
        ChapterFileTransaction job = new ChapterFileTransaction(131);
        job.bookId = bookId;
        job.chapterId = chapterId;
        job.fileName = fileName;
        job.fromBatch = fromBatch;
        return job;
    }

    // Process
    @Override
    public void execute() {
        // Taken before any child runs, so a file that another fetch moves in meanwhile is not
        // treated as one to replace.
        replacing = new File(CacheManager.getBookContainerFile(bookId, chapterId)).isFile();
        if (fromBatch) {
            downloadChapterBatch();
        } else {
            fetchChapterFile();
        }
    }

    // Child events
    @Override
    public void onChildSuccess(int code, int type, int serial, Object data) {
        switch (type) {
            case 112:
                // In batch mode the cipher child comes first; the file is fetched only after it
                // succeeds.
                fetchChapterFile();
                break;
            case 122:
                if (data != null && data instanceof LoadedImage) {
                    LoadedImage image = (LoadedImage) data;
                    // A loaded result without its file is a failure for this chapter.
                    if (image.loader == null) {
                        postStatus(code, chapterId);
                        return;
                    }

                    String filename = CacheManager.getBookContainerFile(bookId, chapterId);
                    try {
                        File volume = new File(filename);
                        // two fetches of one chapter (the quick view's and the download service's) hand
                        // their files over one after the other: the file the first moved in stays
                        synchronized (ChapterFileTransaction.class) {
                            // 存在则删除 (the file this fetch was started to replace)
                            if (replacing && image.loader.exists() && volume.isFile() && volume.exists()) {
                                // The old file is deleted only once the new one is in hand, so a
                                // failed fetch leaves the cached chapter readable.
                                volume.delete();
                            }

                            // Example: two fetches start with no file, so both have replacing
                            // false; the first moves its file in, the second finds volume already
                            // a file and succeeds without moving or deleting. With replacing true
                            // the move itself must succeed.
                            if ((!replacing && volume.isFile()) || image.loader.moveTo(new com.netease.cache.CacheEntry(volume.getPath()))) {
                                // The chapter is marked downloaded only on this path; a failed
                                // move posts a status and leaves the flag alone.
                                BookFacade.updateChapterDownloaded(bookId, chapterId, true);
                                postResult(code, chapterId);
                                finish();
                            } else {
                                postStatus(code, chapterId);
                            }
                        }
                    } catch (Exception e) {
                        postStatus(code, chapterId);
                    }
                } else {
                    // Any other data from type 122 is passed on through dispatch with the chapter
                    // id instead of being stored.
                    dispatch(code, type, serial, chapterId);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onChildError(int code, int type, int serial, Object data) {
        // Any child failure is posted with the child's own code and data, then logged with the
        // book id.
        postStatus(code, data);
        String msg = "";
        switch (type) {
            case 112:
                msg = "";
                break;
            case 122:
                msg = "";
                break;
            default:
                break;
        }
        Logger.error("", msg + "" + bookId);
    }

    // Service
    private void downloadChapterBatch() {
        List<String> chapters = new ArrayList<>();
        chapters.add(chapterId);
        addChild(CipherTask.createCipher(bookId, chapters));
    }

    private void fetchChapterFile() {
        addChild(ResourceTransaction.createEpub(AppPreferences.getNosBaseUrl() + fileName));
    }
}

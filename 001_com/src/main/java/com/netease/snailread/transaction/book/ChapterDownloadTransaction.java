/*
 * Downloads a book's chapters in one of two ways, chosen by the factory's type. For 135, execute
 * works out the chapters not yet downloaded minus the excluded ids, hands them to
 * ChapterDownloadService with priorities by distance from the waited chapter, and posts a result
 * at once. For 132, it first adds a cipher child for all chapter ids. Each later child success of
 * type 112 or 131 calls downloadNextChapter, which starts up to four ChapterFileTransaction
 * children on its first call and one more chapter per call after that; downloadIndex carries the
 * progress between callbacks. When the list is done, updateChapterCache rewrites every chapter's
 * downloaded flag from the files on disk before the book id is posted.
 */
package com.netease.snailread.transaction.book;

import com.netease.common.AppContext;
import com.netease.http.cache.CacheManager;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.downloader.ChapterDownloadService;
import com.netease.snailread.downloader.ChapterEntry;
import com.netease.snailread.bitmap.ApiRequest;
import com.netease.snailread.bitmap.RequestGroup;
import com.netease.snailread.request2.CipherTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChapterDownloadTransaction extends RequestGroup {

    private String bookId = null;
    protected BookCatalog currentChapter;
    private boolean forceDownload = false;
    protected List<BookCatalog> chapters;
    /**
     * Zero means no chapter has been started yet; downloadNextChapter uses it first as a count of
     * started children, then as the index of the next chapter to start.
     */
    private int downloadIndex = 0;
    /**
     * True only for the 135 factory, and only until execute has built the chapter list.
     */
    private boolean needsFilter = false;
    private List<String> excludedIds = null;
    /**
     * Catalog index of the chapter the reader waits for; download priorities are measured from it.
     */
    private int waitedIndex;

    // Constructor
    protected ChapterDownloadTransaction(int type) {
        super(type);
    }

    // Variant constructor
    public static ApiRequest createForChapters(String bookId, List<BookCatalog> chapters, boolean forceDownload) {
        ChapterDownloadTransaction job = new ChapterDownloadTransaction(132);
        job.bookId = bookId;
        job.chapters = chapters;
        job.forceDownload = forceDownload;
        return job;
    }

    public static ChapterDownloadTransaction createForChapterIds(String bookId, List<String> excludedChapters, int waitedIndex) {
        ChapterDownloadTransaction job = new ChapterDownloadTransaction(135);
        job.bookId = bookId;
        job.waitedIndex = waitedIndex;
        job.excludedIds = excludedChapters;
        job.needsFilter = true;
        return job;
    }

    // Process
    @Override
    public void execute() {
        // 延迟获取需要下载的章节
        if (needsFilter) {
            // The list is built at execute time, not at creation, from the chapters the catalog
            // reports as not downloaded; clearing needsFilter makes a second execute keep this
            // list.
            ArrayList<BookCatalog> newList = new ArrayList<>();
            BookCatalog[] catalogs = BookFacade.getUndownloadedChapters(bookId);
            if (catalogs != null) {
                for (BookCatalog chapter : catalogs) {
                    if (excludedIds == null || !excludedIds.contains(chapter.chapterId)) {
                        newList.add(chapter);
                    }
                }
            }
            chapters = newList;
            needsFilter = false;
        }

        if (getType() == 135) {
            if (chapters != null && chapters.size() > 0) {
                ArrayList<ChapterEntry> entries = new ArrayList<>();
                for (BookCatalog chapter : chapters) {
                    try {
                        // A chapter id that is not a number throws here and that chapter is
                        // skipped. Priority example: waitedIndex 10 and chapter index 12 give 3,
                        // unless the entry's own priority is lower.
                        long chapterId = Long.parseLong(chapter.chapterId);
                        ChapterEntry chapterEntry = ChapterEntry.create(bookId, chapterId, chapter.contentKey);
                        // the chapter the reader waits for first (1), then by distance; never above the default
                        chapterEntry.setPriority(Math.min(Math.abs(chapter.index - waitedIndex) + 1, chapterEntry.getPriority()));
                        entries.add(chapterEntry);
                    } catch (Exception e) {
                        // 忽略无法解析的章节id
                    }
                }

                if (entries.size() > 0) {
                    ChapterDownloadService.startDownloadList(AppContext.getContext(), entries);
                }
            }
            // Posted at once, whether or not any entries went to the service, which downloads on
            // its own.
            postResult(0, null);
        } else {
            // Resetting the index makes the first downloadNextChapter call run the parallel start
            // loop.
            downloadIndex = 0;
            downloadChapterIds();
        }
    }

    // Child events
    @Override
    public void onChildSuccess(int code, int type, int serial, Object data) {
        switch (type) {
            case 112:
                downloadNextChapter();
                break;
            case 131:
                downloadNextChapter();
                break;
            default:
                break;
        }
    }

    @Override
    public void onChildError(int code, int type, int serial, Object data) {
        // Any child failure, the cipher or a chapter file, ends the group with the child's code
        // and data; no further chapters are started.
        postStatus(code, data);
    }

    // Service
    private void downloadChapterIds() {
        if (chapters == null || chapters.size() == 0) {
            postResult(0, bookId);
        } else {
            List<String> chapterIds = new ArrayList<>();
            for (BookCatalog chapter : chapters) {
                // Null entries and repeated ids are skipped, so the cipher child gets each id
                // once.
                if (chapter != null && !chapterIds.contains(chapter.chapterId)) {
                    chapterIds.add(chapter.chapterId);
                }
            }

            addChild(CipherTask.createCipher(bookId, chapterIds));
        }
    }

    private void downloadNextChapter() {
        // Checked before every step, so a cancel stops new chapter downloads and reports 10005.
        if (isCancelled()) {
            postStatus(10005, bookId);
            finish();
            return;
        }

        // 已发起过下载，逐个处理余下的章节
        if (downloadIndex > 0) {
            // After the first call downloadIndex is the index of the chapter to start; a chapter
            // already on disk is skipped by advancing and calling again.
            int chapterCount = chapters.size();
            if (downloadIndex < chapterCount) {
                currentChapter = chapters.get(downloadIndex);

                // 快速判定章节的下载状态(至少存在，不必确保完整性)
                if (!forceDownload && !currentChapter.needUpdateContent) { // 不强制下载状态
                    boolean downloadComplete = isChapterDownloaded(currentChapter);
                    currentChapter.downloaded = downloadComplete;
                } else {
                    // 强制下载的状态重置
                    currentChapter.downloaded = false;
                }

                if (currentChapter.downloaded) {
                    downloadIndex++;
                    // The recursive call advances downloadIndex itself, so this branch returns
                    // before the increment below.
                    downloadNextChapter();
                    return;
                } else {

                    // 若章节未被下载, 串行下载该章节
                    addChild(ChapterFileTransaction.createForChapter(bookId, currentChapter.chapterId, currentChapter.contentKey, false));
                }
            } else {
                // Past the end, each further callback only counts finished children: the group
                // completes when downloadIndex reaches twice the chapter count minus one (four or
                // fewer chapters) or the count plus three. Example: 3 chapters all started first
                // leave downloadIndex at 3; the callbacks see 3, 4 and 5 against a limit of 5, so
                // the third success posts the result.
                if (chapterCount <= 4) {
                    chapterCount *= 2;
                } else {
                    chapterCount += 4;
                }

                if (downloadIndex >= --chapterCount) {
                    updateChapterCache();

                    // callback
                    postResult(0, bookId);
                }
            }

            // 章节下载顺序索引向前推进
            downloadIndex++;
            return;
        }

        if (chapters == null || chapters.size() == 0) {
            // callback
            postResult(0, bookId);
            return;
        }

        // 不超过4个章节并行下载
        for (int i = 0; downloadIndex < 4; i++) {
            if (i >= chapters.size()) {
                break;
            }

            currentChapter = chapters.get(i);
            // 快速判定章节的下载状态(至少存在，不必确保完整性)
            // 更新一次DB中该章节的状态
            if (!forceDownload && !currentChapter.needUpdateContent) {
                // A file found on disk while the stored flag says not downloaded is written back
                // to the download table.
                boolean downloadComplete = isChapterDownloaded(currentChapter);
                if (downloadComplete && !currentChapter.downloaded) {
                    // 下载信息表中缺失的情况
                    BookFacade.updateChapterDownloaded(bookId, currentChapter.chapterId, true);
                }

                currentChapter.downloaded = downloadComplete;
            } else {
                currentChapter.downloaded = false;
            }
            if (!currentChapter.downloaded) {
                // 若章节未被下载, 异步下载该章节
                addChild(ChapterFileTransaction.createForChapter(bookId, currentChapter.chapterId, currentChapter.contentKey, false));
                downloadIndex++;
            }
        }

        // 没有需要下载的章节
        if (downloadIndex <= 0) {
            updateChapterCache();

            // callback
            postResult(0, bookId);
        }
    }

    private void updateChapterCache() {
        // Every catalog entry of the book, not just this group's chapters, gets its flag rewritten
        // from the file check.
        BookCatalog[] catalogs = BookFacade.getCatalog(bookId);
        if (catalogs != null && catalogs.length > 0) {
            Map<String, Boolean> changeMap = new HashMap<>();
            for (BookCatalog item : catalogs) {
                item.downloaded = isChapterDownloaded(item);

                // 下载信息表
                BookFacade.updateChapterDownloaded(bookId, item.chapterId, item.downloaded);
                changeMap.put(item.chapterId, item.downloaded);
            }
        }
    }

    boolean isChapterDownloaded(BookCatalog element) {
        boolean downloadComplete = false;
        String filename = CacheManager.getBookContainerFile(bookId, element.chapterId);

        // 快速判定章节的下载状态(至少存在，不必确保完整性)
        try {
            // Any exception while checking the path counts as not downloaded.
            File volume = new File(filename);
            if (volume.exists() && volume.isFile()) {
                downloadComplete = true;
            }
        } catch (Exception e) {
            downloadComplete = false;
        }

        return downloadComplete;
    }
}

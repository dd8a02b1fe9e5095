/*
 * Receives the results of the reading screen's asynchronous requests and app broadcasts, and
 * applies them to ReadBookNewActivity's fields and book view. Most handlers follow one pattern:
 * the activity stores the id of each pending request in a field, and a callback acts only when its
 * requestId matches that field, then resets it to -1 so late or unrelated responses are ignored
 * and a new request can be issued. Some results chain into further requests; for example,
 * quick-view readiness leads to a tag save or a book load, plus a book-info request.
 */
package com.netease.snailread.activity;

import android.text.TextUtils;
import android.util.Log;

import com.netease.snailread.R;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.book.model.BookChapter;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.book.var.BookEntry;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.book.var.ReaderSettings;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.database.FontDao;
import com.netease.snailread.downloader.ChapterDownloadService;
import com.netease.snailread.downloader.ChapterEntry;
import com.netease.snailread.entity.BannerEntity;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.ReadProgress;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.entity.WordTranslation;
import com.netease.snailread.font.FontInfo;
import com.netease.snailread.font.FontManager;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.snailread.util.ToastUtils;

import java.util.List;
import java.util.Map;

class ReadBookCallback extends ResponseCallback
{
    /**
     * The activity whose fields every callback reads and writes; CoverCacheTask also reaches the
     * activity's adEntry through this field.
     */
    final ReadBookNewActivity activity;

    ReadBookCallback(ReadBookNewActivity readBookNewActivity)
    {
        super();
        activity = readBookNewActivity;
    }

    @Override
    public void onGetQuestonCount(int requestId, int count)
    {
        // mainMenu may not exist yet, so the count is only pushed to it when present.
        if(activity.mainMenu != null)
            activity.mainMenu.setQuestionCount(count);
        // The count is appended only when positive: a default title of "Notes" with count 3
        // becomes "Notes 3", while 0 leaves the default title.
        if(count > 0)
            activity.titleText = activity.defaultTitle + " " + count;
        else
            activity.titleText = activity.defaultTitle;
        // The stored title width is zeroed together with the title change, before the book view
        // redraws.
        activity.chapterTitleWidth = 0.0F;
        activity.bookView.refresh();
    }

    @Override
    public void onBroadcastData(int requestId, TypedPayload payload)
    {
        // Broadcasts that arrive while the reader is exiting are dropped entirely.
        if(activity.isExitingReader())
            return;
        // The payload type picks the action; types 201, 202 and 203 leave the switch and fall
        // through to the note reload after it, while every other type returns inside its case.
        int type = payload.getType();
        switch(type)
        {
        case 1:
            try
            {
                // Redraws only once the view has content loaded; any exception from the redraw is
                // printed and ignored.
                if(activity.bookView != null && activity.bookView.isLoaded())
                    activity.bookView.refresh();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            return;
        // Type 3 restores progress unconditionally; type 4 requires free access, and type 5 also
        // requires a loaded view.
        case 3:
            activity.restoreProgress();
            return;
        case 4:
            // With free access the progress is restored; otherwise the payload's string, if
            // non-empty, is shown as a toast.
            if(activity.hasFreeAccess())
            {
                activity.restoreProgress();
                return;
            }
            if(payload.getValue() != null)
            {
                String message = (String)payload.getValue();
                if(!TextUtils.isEmpty(message))
                    ToastUtils.show(message);
            }
            return;
        case 5:
            if(activity.bookView != null && activity.bookView.isLoaded() && activity.hasFreeAccess())
                activity.restoreProgress();
            return;
        case 10:
            // Triggers the read-time manager's auto gain only when the activity has no free
            // access.
            if(!activity.hasFreeAccess())
                ReadTimeManager.getInstance().autoGainIfNeeded();
            return;
        // Saves read time and runs the chapter download network check. On Wi-Fi, a font item load
        // starts if no font download is pending; off Wi-Fi, a pending font download is cancelled.
        case 101:
            activity.saveReadTime();
            ChapterDownloadService.checkNetwork(activity);
            if(DeviceNetworkUtil.isWifiActive(activity))
            {
                if(activity.fontDownloadRecordId == -1)
                    activity.loadFontItem();
                return;
            }
            if(activity.fontDownloadRecordId != -1)
                DataRepository.getInstance().cancelTask(activity.fontDownloadRecordId);
            return;
        case 201:
        case 203:
            break;
        case 202:
            // Type 202 sets the guide preference and then shares the note reload below with 201
            // and 203.
            AppPreferences.markGuideCdtAddNote();
            break;
        case 801:
        case 802:
            // Chapter download broadcasts are handled only while the book is open and only when
            // the entry belongs to the current book.
            if(!activity.bookParams.isClosed())
            {
                ChapterEntry chapterEntry = (ChapterEntry)payload.getValue();
                if(chapterEntry != null && chapterEntry.getBookId().equals(activity.bookEntry.getBookId()))
                {
                    // String concatenation gives the chapter id as text, for the chapter lookup
                    // and for comparison with the current chapter id.
                    String chapterId = "" + chapterEntry.getChapterId();
                    String currentChapterId = activity.getCurrentChapterId();
                    BookChapter bookChapter = activity.bookParams.getChapter(chapterId);
                    // Both types flag the chapter model as downloaded, but only type 801 queues
                    // the chapter on computeTask.
                    if(bookChapter != null)
                        bookChapter.downloaded = true;
                    if(type == 801 && activity.computeTask != null)
                        activity.computeTask.enqueue(chapterId);
                    // Example: if chapter "12" arrives as type 801 while "12" is being read, the
                    // view reloads it (with free access) and a note load is requested unless one
                    // is already pending. As type 802, the same chapter gets state 1003 and a
                    // redraw. A different chapter arriving as 801 with free access goes to
                    // loadArrivedChapter.
                    if(currentChapterId != null && currentChapterId.equals(chapterId))
                    {
                        if(type == 801)
                        {
                            if(activity.hasFreeAccess())
                                activity.bookView.reloadCurrentChapter();
                            // The -1 check keeps a second note load from starting while one is
                            // still in flight.
                            if(activity.syncNotesRecordId == -1)
                                activity.syncNotesRecordId = DataRepository.getInstance().requestLoadBookNotes(activity.bookEntry.getBookId());
                            return;
                        }
                        activity.bookView.setChapterState(currentChapterId, 1003);
                        activity.bookView.refresh();
                    }
                    else if(type == 801 && activity.hasFreeAccess())
                        activity.bookView.loadArrivedChapter(chapterId);
                }
            }
            return;
        default:
            return;
        }
        // note-related broadcasts: reload the notes and redraw
        activity.bookView.reloadNotes();
        activity.bookView.refresh();
    }

    @Override
    public void onQueryWelfareFromServer(int requestId, List<BannerEntity> list)
    {
        // Only the first banner in the list is kept as adEntry. A non-empty image URL starts the
        // background caching task, which reads adEntry back through this callback.
        if(activity.welfareRecordId == requestId)
        {
            activity.welfareRecordId = -1;
            if(list != null && list.size() > 0)
            {
                activity.adEntry = list.get(0);
                if(activity.adEntry != null && !TextUtils.isEmpty(activity.adEntry.getImageUrl()))
                    (new CoverCacheTask(this)).execute(new Void[0]);
            }
        }
    }

    @Override
    public void onGetBookRelatedActivityError(int requestId, int errorCode, String message)
    {
        // An error only clears the pending id; adEntry keeps whatever value it had.
        if(requestId == activity.welfareRecordId)
            activity.welfareRecordId = -1;
    }

    @Override
    public void onGetTranslation(int requestId, WordTranslation wordTranslation)
    {
        // The popup menu's dictionary item issues this request; the result is handed to the
        // activity for display.
        if(activity.translationRecordId == requestId)
        {
            activity.translationRecordId = -1;
            activity.showTranslationResult(wordTranslation);
        }
    }

    @Override
    public void onGetTranslationError(int requestId, int errorCode, String message)
    {
        if(activity.translationRecordId == requestId)
        {
            activity.translationRecordId = -1;
            activity.showTranslationFail();
        }
    }

    @Override
    public void onQuickViewReady(int requestId, String message)
    {
        // Quick view finished: the local book state is re-read and bookEntry is rebuilt from it,
        // so the title and ids come from the freshly stored book.
        if(requestId == activity.loadRecordId)
        {
            activity.loadRecordId = -1;
            ReadBookNewActivity.setLoadingVisible(activity, false);
            activity.bookState = BookFacade.getLocalState(activity.bookEntry.getBookId());
            activity.bookEntry = new BookEntry(activity.bookState);
            activity.setBookTitle(activity.bookEntry.getTitle());
            // A pending tag defers loading: the save-tag request's result arrives in
            // onGetNoteRealPosition, which sets the start position before calling loadBook.
            // Without a tag, the book loads right away, with the local sync state as its status.
            BookTag tag = activity.bookParams.getPendingTag();
            if(tag == null)
            {
                activity.isBookOpening = false;
                activity.bookParams.setBookStatus(activity.bookState.syncState);
                activity.loadBook();
            } else
            {
                activity.notePositionRecordId = DataRepository.getInstance().requestSaveTag(tag);
            }
            // Book info is requested in both branches; onGetBookInfo later overwrites the status
            // and title with the server's values.
            activity.bookInfoRecordId = DataRepository.getInstance().requestBookInfo(activity.bookState.bookId);
        }
    }

    @Override
    public void onQuickViewError(int requestId, int errorCode, String message)
    {
        if(requestId == activity.loadRecordId)
        {
            activity.loadRecordId = -1;
            ReadBookNewActivity.setLoadingVisible(activity, false);
            activity.isBookOpening = false;
            // A failed quick view leaves no book to show, so the reader exits after the toast.
            ToastUtils.show(R.string.book_quick_view_error);
            activity.exitReader();
        }
    }

    @Override
    public void onGetBookInfo(int requestId, BookWrapper bookWrapper)
    {
        if(requestId == activity.bookInfoRecordId)
        {
            activity.bookInfoRecordId = -1;
            // Server status and title are applied only when the wrapper holds a book. The more
            // panel is updated either way, with the locally stored cover path, or null when no
            // local state exists.
            if(bookWrapper != null && bookWrapper.getBook() != null)
            {
                activity.bookParams.setBookStatus(bookWrapper.getBook().status);
                activity.bookEntry.setTitle(bookWrapper.getBook().title);
            }
            if(activity.moreConfig != null)
            {
                activity.bookState = BookFacade.getLocalState(activity.bookEntry.getBookId());
                String coverPath = activity.bookState != null ? activity.bookState.coverPath : null;
                activity.moreConfig.setBookInfo(activity.bookEntry.getBookId(), coverPath, activity.bookEntry.getTitle(), activity.bookEntry.getAuthor());
            }
        }
    }

    @Override
    public void onGetBookInfoError(int requestId, int errorCode, String message)
    {
        if(requestId == activity.bookInfoRecordId)
            activity.bookInfoRecordId = -1;
    }

    @Override
    public void onGetNoteRealPosition(int requestId, BookTag bookTag)
    {
        // Completes the tagged open begun in onQuickViewReady: the saved tag's begin chapter,
        // chapter index, paragraph and word become the start position before the book loads.
        if(activity.notePositionRecordId == requestId)
        {
            activity.notePositionRecordId = -1;
            activity.isBookOpening = false;
            activity.bookParams.setTag(bookTag);
            activity.bookParams.setStartPosition(bookTag.beginChapterId, bookTag.beginChapterIndex, bookTag.beginParagraph, bookTag.beginWord);
            activity.loadBook();
        }
    }

    @Override
    public void onAddBookShelfBook(int requestId, int result)
    {
        // Both shelf requests land here; the request made on open moves the book with true, and
        // the explicit move passes false.
        if(activity.openRecordId == requestId)
        {
            activity.openRecordId = -1;
            ReadBookNewActivity.moveToReadingShelf(activity, true);
        } else
        if(activity.moveRecordId == requestId)
        {
            activity.moveRecordId = -1;
            ReadBookNewActivity.moveToReadingShelf(activity, false);
        }
    }

    @Override
    public void onAddBookShelfBookError(int requestId, int result, int errorCode, String message)
    {
        // Only a failed open-time request shows a toast; a failed move just clears its id.
        if(activity.openRecordId == requestId)
        {
            activity.openRecordId = -1;
            ToastUtils.show(activity, R.string.book_shelf_edit_move_to_reading_failed);
        } else
        if(activity.moveRecordId == requestId)
            activity.moveRecordId = -1;
    }

    @Override
    public void onBookMaintainanceSuccess(int requestId, boolean repaired)
    {
        // The repair flag and the book reload happen only when something was repaired. The
        // record-id load and local note upload run after success and failure alike, because the
        // error handler repeats them.
        if(requestId == activity.maintenanceRecordId)
        {
            activity.maintenanceRecordId = -1;
            if(repaired)
            {
                activity.bookRepaired = true;
                activity.reloadBook();
            }
            activity.loadBookRecordIds();
            activity.uploadLocalNotes();
        }
    }

    @Override
    public void onBookMaintainanceError(int requestId, int errorCode, String message)
    {
        if(requestId == activity.maintenanceRecordId)
        {
            activity.maintenanceRecordId = -1;
            activity.loadBookRecordIds();
            activity.uploadLocalNotes();
        }
    }

    @Override
    public void onGetReadProgressSuccess(int requestId, Map<String, Object> map)
    {
        // The map is keyed by book id, and its value may be a BookState or a ReadProgress. Both
        // fields are reset first, so at most one is set and the skip dialog's preference for
        // jumpState stays well defined.
        if(requestId == activity.readProgressRecordId)
        {
            activity.readProgressRecordId = -1;
            if(map != null && map.containsKey(activity.bookEntry.getBookId()))
            {
                // Bookmarks and the read-time record reload whenever the server has progress for
                // this book, even when no dialog follows.
                activity.loadBookmarks();
                activity.loadReadTimeRecord();
                activity.jumpState = null;
                activity.readingPosition = null;
                Object progress = map.get(activity.bookEntry.getBookId());
                if(progress instanceof BookState)
                    activity.jumpState = (BookState)progress;
                else
                if(progress instanceof ReadProgress)
                    activity.readingPosition = (ReadProgress)progress;
                // The dialog is offered only when every remote position that is set is newer than
                // the local snapshot's read time, needSkipProgress agrees and the reader is
                // showing. When neither position is set, the time test passes and needSkipProgress
                // decides. Example: snapshot readTime 1000 with remote BookState readTime 2000
                // passes; 900 does not. While the activity is paused, the dialog is deferred
                // through pendingSkipDialog.
                if((activity.jumpState == null || activity.jumpState.readTime > activity.bookSnapshot.readTime) && (activity.readingPosition == null || activity.readingPosition.updateTime > activity.bookSnapshot.readTime) && activity.needSkipProgress() && activity.isReaderShowing())
                {
                    if(!activity.isPaused)
                        activity.showSkipProgressDialog();
                    else
                        activity.pendingSkipDialog = true;
                }
            }
        }
    }

    @Override
    public void onGetReadProgressError(int requestId, int errorCode, String message)
    {
        if(requestId == activity.readProgressRecordId)
            activity.readProgressRecordId = -1;
    }

    @Override
    public void onGetBookMarkSuccess(int requestId)
    {
        if(requestId == activity.bookmarkRecordId)
        {
            activity.bookmarkRecordId = -1;
            activity.bookView.reloadBookmarks();
            activity.bookView.refresh();
            // After the bookmarks reload, the menu's bookmark checkbox is resynced to whether the
            // current page is bookmarked, but only while the action menu is showing.
            if(activity.actionHelper.isShowing())
                ReadBookNewActivity.setBookMarkChecked(activity, activity.bookView.isCurrentPageBookmarked());
        }
    }

    @Override
    public void onUploadReadProgressSuccess(int requestId, String message)
    {
        if(requestId == activity.progressUploadRecordId)
            activity.progressUploadRecordId = -1;
    }

    @Override
    public void onUploadReadProgressError(int requestId, int errorCode, String message)
    {
        if(requestId == activity.progressUploadRecordId)
            activity.progressUploadRecordId = -1;
    }

    @Override
    public void onWholeSyncRoutineSuccess(int requestId, long syncTime, String message)
    {
        if(requestId == activity.wholeSyncRecordId)
        {
            activity.wholeSyncRecordId = -1;
            if(activity.bookSnapshot != null)
            {
                // A non-positive server sync time falls back to the current clock. Notes are
                // loaded after the whole sync whether it succeeded or failed, since the error
                // handler requests them too.
                long time = syncTime <= 0L ? System.currentTimeMillis() : syncTime;
                activity.bookSnapshot.lastNoteSyncTime = time;
            }
            activity.syncNotesRecordId = DataRepository.getInstance().requestLoadBookNotes(activity.bookEntry.getBookId());
        }
    }

    @Override
    public void onWholeSyncRoutineError(int requestId, int errorCode, String message)
    {
        if(requestId == activity.wholeSyncRecordId)
        {
            activity.wholeSyncRecordId = -1;
            Log.e("ReadBookNewActivity", "onWholeSyncRoutineError: " + message);
            activity.syncNotesRecordId = DataRepository.getInstance().requestLoadBookNotes(activity.bookEntry.getBookId());
        }
    }

    @Override
    public void onProcessSyncNotesSuccess(int requestId, boolean isFirstSyncEver)
    {
        if(requestId == activity.syncNotesRecordId)
        {
            activity.syncNotesRecordId = -1;
            // Notes are redrawn only after the first sync ever; later syncs leave the view as it
            // is.
            if(isFirstSyncEver)
            {
                activity.bookView.reloadNotes();
                activity.bookView.refresh();
            }
        }
    }

    @Override
    public void onProcessSyncNotesError(int requestId, int errorCode, String message)
    {
        if(requestId == activity.syncNotesRecordId)
            activity.syncNotesRecordId = -1;
    }

    @Override
    public void onGetBookRelatedReviewsSuccess(int requestId, List<BookReview> list, String message)
    {
        if(activity.reviewRecordId == requestId)
        {
            activity.reviewRecordId = -1;
            // Only the first review is shown, and only when the more panel exists.
            if(list != null && list.size() > 0 && activity.moreConfig != null)
                activity.moreConfig.setTopBookReview(list.get(0));
        }
    }

    @Override
    public void onGetBookRelatedReviewsError(int requestId, int errorCode, String message)
    {
        if(activity.reviewRecordId == requestId)
            activity.reviewRecordId = -1;
    }

    @Override
    public void onGetFontListSuccess(int requestId, boolean changed, List<FontInfo> list)
    {
        // No request id is checked here: any changed font list replaces fontItems while the font
        // panel exists, and message 15 is queued on the UI handler 10000 ms later.
        if(changed && activity.fontConfig != null)
        {
            activity.fontItems = list;
            activity.fontConfig.setFontList(activity.fontItems);
            activity.uiHandler.sendEmptyMessageDelayed(15, 10000L);
        }
    }

    @Override
    public void onGetFontListError(int requestId, int errorCode, String message)
    {
    }

    @Override
    public void onDownloadFontSuccess(int requestId, long fontId, String message)
    {
        // Three independent steps follow: mark the font downloaded in the panel, load it if it is
        // the selected font, and load it as the default font when both settings hold -2 and the
        // current font is not a default one.
        FontInfo defaultFont = null;
        if(activity.fontConfig != null)
            activity.fontConfig.updateFontStatus(fontId, 0);
        if(activity.selectedFontId == fontId)
        {
            FontInfo font;
            // A negative id skips the database lookup, so -2 never reaches queryById.
            if(fontId >= 0L)
                font = FontDao.queryById(fontId);
            else
                font = null;
            // The font is loaded by an AsyncTask that belongs to the activity.
            if(font != null)
                activity.new FontLoadTask(font).execute(new Void[0]);
        }
        FontInfo currentFont = FontManager.getInstance().getCurrentFont();
        // Applies only when both the selected id and the stored family are -2 and the current font
        // is missing or not flagged default. The downloaded font is then loaded only if the
        // database marks it as default.
        if((currentFont == null || !currentFont.isDefault()) && activity.selectedFontId == -2L && ReaderSettings.getFontFamily() == -2L)
        {
            if(fontId >= 0L)
                defaultFont = FontDao.queryById(fontId);
            if(defaultFont != null && defaultFont.isDefault())
                activity.new FontLoadTask(defaultFont).execute(new Void[0]);
        }
        // For the tracked download, the id is cleared and loadFontItem runs again.
        if(activity.fontDownloadRecordId == requestId)
        {
            activity.fontDownloadRecordId = -1;
            activity.loadFontItem();
        }
    }

    @Override
    public void onDownloadFontError(int requestId, int errorCode, String message, long fontId)
    {
        if(activity.fontConfig != null)
            activity.fontConfig.updateFontStatus(fontId, -1);
        // For the tracked download, loadFontItem runs again without a toast; any other failed
        // download shows the error toast.
        if(activity.fontDownloadRecordId == requestId)
        {
            activity.fontDownloadRecordId = -1;
            activity.loadFontItem();
        } else
        {
            ToastUtils.show(R.string.activity_readbook_download_font_error);
        }
    }
}

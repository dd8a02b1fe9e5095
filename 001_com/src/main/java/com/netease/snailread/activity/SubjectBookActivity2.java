/*
 * Shows a three-column grid of books for one bookstore entry, in one of two modes chosen by the
 * launch extras: a subject list of BookWrapper items, or a rank list of RankBookEntry items.
 * initData reads the extras and finishes when the mode lacks its identifiers. initViews builds the
 * grid, the matching adapter and a load-more wrapper around it, and loadData sends the first
 * request through DataRepository. Responses come back through the callback object, which sets the
 * keyword that loadMore uses to fetch the next page. For the "new" rank type, padNewBooks reshapes
 * the list so today's books fill whole rows between two title entries.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.netease.snailread.R;
import com.netease.snailread.activity.base.BaseActivity2;
import com.netease.snailread.adapter.RankBookAdapter;
import com.netease.snailread.adapter.SubjectBookAdapter;
import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookInfoEntity;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.ContentEntry;
import com.netease.snailread.entity.RankBookEntry;
import com.netease.snailread.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class SubjectBookActivity2 extends BaseActivity2 {

    /**
     * Handed to the load-more wrapper in initViews.
     */
    private WrapLoadingMoreAdapter.LoadMoreCallback loadMoreListener = new SubjectBookLoadMoreListener(this);
    private ResponseCallback requestCallback = new SubjectBookCallback(this);
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    WrapLoadingMoreAdapter<RecyclerView.Adapter> loadingMoreAdapter;
    /**
     * Only one of these lists is created in initViews, chosen by asRank; the other stays null.
     */
    List<BookWrapper> books;
    List<RankBookEntry> rankBooks;
    private ContentEntry contentEntry;
    /**
     * Grid column count, and also the row width that padNewBooks rounds today's books up to.
     */
    private final int spanCount = 3;
    private boolean asRank = false;
    private String entryId;
    private String moduleId;
    private String title;
    private String type;
    /**
     * Next-page token read by loadMore; when it is null or empty, loadMore shows the no-more state
     * and sends no request.
     */
    String keyword;

    /**
     * Only the entry is sent, so passing asRank true here makes initData finish, because the rank
     * identifiers are absent.
     */
    public static void startWithEntry(Context context, ContentEntry entry, boolean asRank) {
        Intent intent = new Intent(context, SubjectBookActivity2.class);
        intent.setClass(context, SubjectBookActivity2.class);
        intent.putExtra("content_entry", entry);
        intent.putExtra("extra_is_as_rank", asRank);
        context.startActivity(intent);
    }

    /**
     * Null arguments become empty strings, but an empty entryId or moduleId still makes initData
     * finish.
     */
    public static void startAsRank(Context context, String entryId, String moduleId,
        String title, String type) {
        Intent intent = new Intent(context, SubjectBookActivity2.class);
        intent.putExtra("extra_is_as_rank", true);
        intent.putExtra("extra_entry_id", entryId != null ? entryId : "");
        intent.putExtra("extra_module_id", moduleId != null ? moduleId : "");
        intent.putExtra("extra_title", title != null ? title : "");
        intent.putExtra("extra_type", type != null ? type : "");
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subject_2;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            contentEntry = intent.getParcelableExtra("content_entry");
            asRank = intent.getBooleanExtra("extra_is_as_rank", false);
            entryId = intent.getStringExtra("extra_entry_id");
            moduleId = intent.getStringExtra("extra_module_id");
            title = intent.getStringExtra("extra_title");
            type = intent.getStringExtra("extra_type");
        }

        // Subject mode needs the parcelable entry, and rank mode needs both ids.
        if (!asRank && contentEntry == null) {
            finish();
        }
        
        if (asRank && (TextUtils.isEmpty(entryId) || TextUtils.isEmpty(moduleId))) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        setTitle("");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_book);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        // In rank mode a span lookup is set only for type "new", whose title entries come from
        // padNewBooks.
        if (!asRank) {
            layoutManager.setSpanSizeLookup(new SubjectBookSpanLookup(this));
        } else {
            if (type.equals("new")) {
                layoutManager.setSpanSizeLookup(new SubjectBookHeaderSpanLookup(this));
            }
        }
        recyclerView.setLayoutManager(layoutManager);
        if (asRank) {
            rankBooks = new ArrayList<RankBookEntry>();
            adapter = new RankBookAdapter(this, rankBooks);
            // The "new" rank list hides rank numbers.
            if (type.equals("new")) {
                ((RankBookAdapter) adapter).setHideRankNumber(true);
            }
        } else {
            books = new ArrayList<BookWrapper>();
            adapter = new SubjectBookAdapter(this, books, contentEntry.getDisplayMode(), contentEntry.getTitle());
        }

        // The RecyclerView gets the wrapper rather than the inner adapter, so the loading-more and
        // no-more states show with the books.
        loadingMoreAdapter = new WrapLoadingMoreAdapter<RecyclerView.Adapter>(this, adapter, 20);
        loadingMoreAdapter.setOnLoadMoreListener(loadMoreListener);
        recyclerView.setAdapter(loadingMoreAdapter);

        setLeftDrawable(getResources().getDrawable(R.drawable.base_top_bar_back_ic));

        if (asRank) {
            setTitleBarText(title);
        } else {
            setTitleBarText(contentEntry.getTitle());
        }
    }

    @Override
    protected void loadData() {
        // Clears the wrapper's load-more state before the first page is fetched again, which also
        // covers a retry from onErrorClick.
        loadingMoreAdapter.resetLoadMore();
        showLoadingPage();
        if (asRank) {
            // Repeats the id check from initData and shows the error page instead of sending a
            // request without ids.
            if (TextUtils.isEmpty(moduleId) || TextUtils.isEmpty(entryId)) {
                showErrorPage();
            } else {
                requestId = DataRepository.getInstance().requestBookstoreEntryPage(moduleId, entryId);
            }
        } else {
            // The entry's ids are turned into strings by concatenation with an empty string.
            requestId = DataRepository.getInstance().requestBookstoreEntry("" + contentEntry.getModuleId(), "" + contentEntry.getEntryId());
        }
    }

    @Override
    protected ResponseCallback getResponseCallback() {
        return requestCallback;
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        loadingMoreAdapter.resetLoadMore();
    }

    @Override
    protected void onErrorClick() {
        super.onErrorClick();
        // A retry reruns the whole first-page load.
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        // Any exception from tracking is swallowed so that super.finish() still runs.
        try {
            if (asRank) {
                EventTracker.logEvent("", new String[0]);
            } else {
                EventTracker.logEvent("", new String[]{});
                EventTracker.trackCategory1_3();
            }
        } catch (Exception e) {
        }
        super.finish();
    }

    /**
     * A non-empty keyword asks for the next page by path in rank mode and by URL in subject mode,
     * and overwrites requestId with the new request's id.
     */
    final void loadMore() {
        if (!TextUtils.isEmpty(keyword)) {
            loadingMoreAdapter.showLoadingMore();
            if (asRank) {
                requestId = DataRepository.getInstance().requestBookstorePath(keyword);
            } else {
                requestId = DataRepository.getInstance().requestBookstoreUrl(keyword);
            }
        } else {
            loadingMoreAdapter.showNoMore();
        }
    }

    // Pads today's books to whole rows of three and inserts the two title entries.
    final void padNewBooks() {
        if ("new".equals(type)) {
            if (rankBooks != null && rankBooks.size() != 0) {
                int lastTodayIndex = indexOfLastTodayBook();
                if (lastTodayIndex >= 0) {
                    int todayCount = lastTodayIndex + 1;
                    // Pads today's count up to a multiple of three: 7 gives (3 - 1) % 3 = 2 pads,
                    // while 6 gives (3 - 0) % 3 = 0, so the outer modulo stops a full last row
                    // from getting three pads.
                    int padCount = (spanCount - todayCount % spanCount) % spanCount;
                    for (int m = 0; m < padCount; m++) {
                        RankBookEntry placeholder = new RankBookEntry();
                        BookWrapper wrapper = new BookWrapper();
                        BookInfoEntity bookInfo = new BookInfoEntity();
                        bookInfo.title = "" + m;
                        wrapper.setBookInfo(bookInfo);
                        placeholder.setBook(wrapper);
                        // Blank entries go right after the last book of today, so the books after
                        // them shift down by padCount.
                        rankBooks.add(lastTodayIndex + m + 1, new RankBookEntry());
                    }
                    if (adapter instanceof RankBookAdapter) {
                        startPosition = 0;
                        // After a title is inserted at 0, today's books sit at 1..lastTodayIndex+1
                        // with the pads after them. For lastTodayIndex 6 and padCount 2 this gives
                        // a title at 0, books at 1-7, pads at 8-9 and the second title at 10.
                        endPosition = lastTodayIndex + 2 + padCount;
                        // The head title goes in first because endPosition is already computed in
                        // the shifted indexes.
                        rankBooks.add(startPosition, new RankBookEntry());
                        rankBooks.add(endPosition, new RankBookEntry());
                        ((RankBookAdapter) adapter).setTitlePositions(startPosition, endPosition, todayCount, true);
                    }
                }
            }
        }
    }

    /**
     * Title entry positions in rankBooks; both stay -1 until padNewBooks sets them.
     */
    int startPosition = -1;
    int endPosition = -1;

    /**
     * Id of the most recent request from loadData or loadMore; -1 before any request.
     */
    int requestId = -1;

    // Index of the last book created since the start of today, or -1.
    private int indexOfLastTodayBook() {
        long time = DateFormatUtil.getTodayStartMillis();
        // The list is read as newest first: if the first book is older than the start of today, no
        // book is from today. The caller has already checked that the list is not empty.
        if (time > getBookTime(rankBooks.get(0))) {
            return -1;
        }
        // The result is the index of the last book at or after today's start whose next book is
        // older. If every book is from today, no such pair exists and -1 comes back, so no padding
        // is done.
        for (int i = 0; i < rankBooks.size() - 1; i++) {
            long first = getBookTime(rankBooks.get(i));
            long second = getBookTime(rankBooks.get(i + 1));
            if (first >= time && second < time) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives -1 when any link in the entry, book and info chain is missing, because the exception
     * is caught. That value is below today's start, so such an entry counts as not from today.
     */
    private long getBookTime(RankBookEntry entry) {
        long time = -1;
        try {
            time = entry.getBook().getBookInfo().createTime;
        } catch (Exception e) {
        }
        return time;
    }

}

/*
 * Shows a pull-to-refresh list of recommendation rows (BookReviewRecommend, AnswerRecommend,
 * UserGroupRecommend and others built by RecommendFactory) and keeps the list items in step with
 * server pages, local edits and follow changes. Requests go out through the DataRepository
 * singleton, and each in-flight request is tracked in an id field where -1 means idle. Those
 * fields guard one another so that page-one loads, newer-item fetches, next pages and count checks
 * do not overlap. The first load fetches page one. Later refreshes first ask for a count of items
 * newer than the stored update time, then fetch the newer items, while loadMore follows
 * nextCursor. Results from other screens arrive in onActivityResult and patch single rows in
 * place, and a top bar reports update state, timed with handler message 10.
 */
package com.netease.snailread.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.exposurestatis.Exposable;
import com.netease.snailread.R;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.activity.BookReviewEditActivity;
import com.netease.snailread.activity.LoginActivity;
import com.netease.snailread.adapter.ReadTrendAdapter;
import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.recommend.RecommendHelper;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookReviewBookItem;
import com.netease.snailread.entity.BookReviewItem;
import com.netease.snailread.entity.BookReviewWrapper;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.RecommendPage;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.entity.readtrend.BookReviewRecommendWrapper;
import com.netease.snailread.entity.recommend.AnswerRecommend;
import com.netease.snailread.entity.recommend.BaseRecommend;
import com.netease.snailread.entity.recommend.BookReviewRecommend;
import com.netease.snailread.entity.recommend.RecommendFactory;
import com.netease.snailread.entity.recommend.UserGroupRecommend;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.skin.callback.SkinApplyListener;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.update.DownLoadService;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ToastUtils;
import com.netease.view.PullToRefreshRecyclerView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The items list is handed to the inner adapter in initViews and then changed in place. Every
 * change here is paired with a notify call on the wrapping adapter, using the list index as the
 * position.
 */
public class ReadTrendFragment extends BaseFragment implements View.OnClickListener {

    PullToRefreshRecyclerView refreshView;
    View loadFailedView;
    View emptyView;
    RecyclerView recyclerView;
    /**
     * Wrapper around ReadTrendAdapter. getInnerAdapter reaches the item adapter, and
     * DividerDecoration uses hasFooter to leave one trailing row out of its count.
     */
    WrapLoadingMoreAdapter<ReadTrendAdapter> adapter;
    View topToastBar;
    private TextView clickUpdateTipView;
    private TextView newUpdateTipView;
    View rootView;

    /**
     * While true, refresh and setUserVisibleHint start a page-one load instead of an update check.
     * It is set by initViews and resetAndReload.
     */
    boolean isFirstPage;

    // protect before init finished;
    boolean isViewReady;

    /**
     * Ids of in-flight DataRepository requests, or -1 when none is pending. load is the page-one
     * request, refresh fetches newer items, more fetches the next page, and check asks for the
     * new-item count.
     */
    int loadRequestId = -1;
    int refreshRequestId = -1;
    int moreRequestId = -1;
    int checkRequestId = -1;

    /**
     * Row whose answer screen was opened. Request code 1006 in onActivityResult reads it and then
     * resets it to -1.
     */
    int replyPosition = -1;
    /**
     * Request ids returned by followUsers in addWatchedItem.
     */
    List<Integer> watchIds = new ArrayList<>();
    /**
     * Maps a request id to the recommend id that request is deleting. onDestroyView cancels these
     * requests and sends the ids again as one batch.
     */
    Map<Integer, Long> pendingDeletes = new HashMap<>();
    Map<Integer, Long> trackedIds = new HashMap<>();
    /**
     * When true, loadNewer shows the no-update tip if there is nothing to fetch. checkForUpdate
     * sets it from its argument.
     */
    boolean showNoUpdateTip = false;
    /**
     * Count of new items reported by the count check, set back to 0 after each non-empty loaded
     * page. A negative value, together with useSyncTime, makes loadNewer send the stored time as a
     * sync point.
     */
    int newItemCount = 0;
    /**
     * Rows inserted by addBookReview. A nonzero value makes loadNewer fetch even when no new items
     * were reported, and makes a newer-items result replace the whole list.
     */
    int localInsertCount = 0;

    /**
     * Cursor for the next page. When it is null or empty, loadMore shows the no-more footer. Only
     * page-one and next-page results update it.
     */
    private String nextCursor;
    /**
     * JSON of the current user, reused for locally built review rows. resetAndReload clears it so
     * it is rebuilt from the session.
     */
    private JSONObject currentUserJson;
    private boolean useSyncTime = false;
    /**
     * Optional filter read from the argument param_dynamics_type and passed to every list and
     * count request.
     */
    private String dynamicsType;

    /**
     * Holds the refresh argument of the loadNewer call that started the current newer-items
     * request.
     */
    boolean pendingRefresh = false;
    /**
     * Set by addBookReview so that the next visible call of setUserVisibleHint skips one update
     * check.
     */
    private boolean skipVisibleRefresh = false;

    List<BaseRecommend> items = new ArrayList<>();
    int likeRequestId = -1;

    /**
     * The helper objects are built with this fragment. updateListener is registered with
     * DataRepository and themeListener with SkinManager in onCreateView, and both are removed in
     * onDestroyView.
     */
    private ReadTrendAdapter.OnItemClickListener itemClickListener = new ReadTrendItemClickListener(this);
    private Handler tipHandler = new ReadTrendHandler(this);
    private ReadTrendAdapter.ItemExposureListener itemExposureListener = new ReadTrendExposureListener(this);
    private ResponseCallback updateListener = new ReadTrendEventListener(this);
    private SkinApplyListener themeListener = new ReadTrendAdapterBinder(this);

    public static ReadTrendFragment newInstance() {
        return new ReadTrendFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key leaves the filter null, which is then passed as is to every request.
            this.dynamicsType = getArguments().getString("param_dynamics_type", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_read_trend, container, false);
        // Paired with removeListener in onDestroyView.
        DataRepository.getInstance().addListener(updateListener);
        initViews();
        SkinManager.getInstance().refreshView(rootView);
        SkinManager.getInstance().addListener(themeListener);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only when becoming visible after initViews and while the failure view is hidden. On
        // the first page it triggers a pull-to-refresh. Otherwise it runs a count check, but only
        // when no load, refresh or check is in flight.
        if (isVisibleToUser && isViewReady) {
            if (loadFailedView.getVisibility() != View.VISIBLE) {
                if (isFirstPage) {
                    refreshView.setRefreshing();
                } else if (loadRequestId == -1 && refreshRequestId == -1 && checkRequestId == -1) {
                    // Consumes the flag set by addBookReview. This return also skips the exposure
                    // update below for this call.
                    if (skipVisibleRefresh) {
                        skipVisibleRefresh = false;
                        return;
                    }

                    checkForUpdate(false);
                }
            }
        }
        // Exposure tracking follows visibility: it is rechecked on show and marked invisible on
        // hide.
        if (recyclerView instanceof Exposable) {
            if (isVisibleToUser) {
                ((Exposable) recyclerView).checkExposure();
            } else {
                ((Exposable) recyclerView).setExposureVisible(false);
            }
        }
    }

    @Override
    public void onLazyLoad() {
        // Jumps to the top, then starts a refresh only if none is running and the list is not
        // pulled down (scrollY is 0).
        if (refreshView.getVisibility() == View.VISIBLE) {
            recyclerView.scrollToPosition(0);
            if (!refreshView.isRefreshing() && refreshView.getScrollY() == 0) {
                refreshView.setRefreshing();
            }
        }
    }

    private void initViews() {
        refreshView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.pull_to_refresh_view);
        refreshView.setOnRefreshListener(new ReadTrendRefreshListener(this));
        refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.read_trend_release_for_update_tip));
        recyclerView = refreshView.getRecyclerView();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        loadFailedView = rootView.findViewById(R.id.relativeLayout_load_failed);
        loadFailedView.setOnClickListener(this);
        emptyView = rootView.findViewById(R.id.ll_empty_view);

        adapter = new WrapLoadingMoreAdapter<>(getContext(), new ReadTrendAdapter(getContext()));
        adapter.setOnLoadMoreListener(new ReadTrendLoadMoreListener(this));

        // The adapter gets the logged-in user's uuid, or an empty string when nobody is logged in.
        adapter.getInnerAdapter().setCurrentUserId(UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getUserInfo().getUuid() : "");
        adapter.getInnerAdapter().setOnItemClickListener(itemClickListener);
        adapter.getInnerAdapter().setItemExposureListener(itemExposureListener);
        adapter.getInnerAdapter().setItems(items);
        recyclerView.setAdapter(adapter);
        // The divider height and color come from resources. DividerDecoration reserves that gap
        // under qualifying rows and paints it.
        int dividerHeight = getResources().getDimensionPixelSize(R.dimen.read_trend_item_divider_default_height);
        int bgColor = getResources().getColor(R.color.bg_color_F6F6F6);
        recyclerView.addItemDecoration(new DividerDecoration(dividerHeight, bgColor));
        topToastBar = rootView.findViewById(R.id.rl_top_toast_bar);
        topToastBar.setOnClickListener(this);
        clickUpdateTipView = (TextView) rootView.findViewById(R.id.tv_click_update_tip);
        clickUpdateTipView.setOnClickListener(this);
        newUpdateTipView = (TextView) rootView.findViewById(R.id.tv_new_update_tip);

        rootView.findViewById(R.id.iv_send_moments).setOnClickListener(this);

        isViewReady = true;
        isFirstPage = true;

        // No request is started here. The first load comes later, when onLazyLoad or
        // setUserVisibleHint calls setRefreshing() on the refresh view.
        refreshView.setRefreshing(false);
        adapter.hideLoadingMore();
    }

    /**
     * Clears the list, the cached user JSON and the stored update time, so the next refresh loads
     * page one from scratch. The adapter's current user id is read again from the session.
     */
    final void resetAndReload() {
        currentUserJson = null;
        isFirstPage = true;
        items.clear();
        adapter.resetLoadMore();
        adapter.notifyDataSetChanged();
        AppPreferences.clearDynamicsAllUpdateTime();
        adapter.getInnerAdapter().setCurrentUserId(UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getUserInfo().getUuid() : "");
    }

    /**
     * Cancels any in-flight page-one, next-page or newer-items request and hides the tip. The
     * load-more footer is reset only when something was cancelled. Then it requests page one if
     * nothing is loaded yet; otherwise it runs a count check with show=true, so a result with
     * nothing new can show the no-update tip.
     */
    final void refresh() {
        boolean various = false;
        if (loadRequestId != -1) {
            DataRepository.getInstance().cancelTask(loadRequestId);
            loadRequestId = -1;
            various = true;
        }
        if (moreRequestId != -1) {
            DataRepository.getInstance().cancelTask(moreRequestId);
            moreRequestId = -1;
            various = true;
        }
        if (refreshRequestId != -1) {
            DataRepository.getInstance().cancelTask(refreshRequestId);
            refreshRequestId = -1;
            various = true;
        }

        hideUpdateTip();

        if (various) {
            adapter.resetLoadMore();
        }

        if (isFirstPage) {
            loadRequestId = DataRepository.getInstance().requestFollowedRecommends(0, false, 0, true, dynamicsType);
        } else {
            checkForUpdate(true);
        }
    }

    /**
     * Does nothing while a page-one load or newer-items fetch is in flight. It fetches when the
     * count check found changes or local rows exist. Otherwise it only ends the pull animation
     * and, if requested, shows the no-update tip.
     */
    private void loadNewer(boolean refresh) {
        if (loadRequestId == -1 && refreshRequestId == -1) {
            if (newItemCount != 0 || localInsertCount != 0) {
                long syncTime = AppPreferences.getDynamicsAllUpdateTime();
                boolean sync = false;
                // The stored time is sent as a sync point only when useSyncTime is on, the stored
                // time is positive and the count is negative; every other case sends 0. Example:
                // newItemCount 5 sends 0 even when a time is stored.
                if (useSyncTime && syncTime > 0 && newItemCount < 0) {
                    sync = true;
                } else {
                    syncTime = 0;
                }
                refreshRequestId = DataRepository.getInstance().requestFollowedRecommends(syncTime, sync, 0, true, dynamicsType);
                // Cleared so that this round does not show the no-update tip again.
                showNoUpdateTip = false;
                pendingRefresh = refresh;
            } else {
                refreshView.onRefreshComplete();
                if (showNoUpdateTip) {
                    showNoUpdateTip();
                }
            }
        }
    }

    /**
     * Replaces any running count check; the id field is overwritten with the new request's id.
     */
    private void checkForUpdate(boolean show) {
        if (checkRequestId != -1) {
            DataRepository.getInstance().cancelTask(checkRequestId);
        }

        showNoUpdateTip = show;
        long syncTime = AppPreferences.getDynamicsAllUpdateTime();
        // The stored time is the one onRecommendLoaded writes after each result that is not a next
        // page.
        checkRequestId = DataRepository.getInstance().requestFollowedRecommendCount(syncTime, true, dynamicsType);
    }

    final void loadMore() {
        if (loadRequestId == -1 && moreRequestId == -1 && refreshRequestId == -1) {
            // A null or empty cursor means there is no further page. The footer switches to
            // no-more and a toast is shown, and no request is sent.
            if (TextUtils.isEmpty(nextCursor)) {
                adapter.showNoMore();
                ToastUtils.show(getActivity(), R.string.read_trend_no_more);
            } else
                moreRequestId = DataRepository.getInstance().requestFollowedRecommendsNextPage(nextCursor);
        }
    }

    /**
     * Shows the click-to-update text with no timeout. Removing message 10 drops any timer left by
     * the other tip methods.
     */
    final void showClickToUpdateTip() {
        tipHandler.removeMessages(10);
        if (topToastBar != null) {
            topToastBar.setVisibility(View.VISIBLE);
            clickUpdateTipView.setText(R.string.fragment_my_dynamics_click_to_update_tip);
            clickUpdateTipView.setVisibility(View.VISIBLE);
            newUpdateTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Same bar with the no-update text, with message 10 posted 3000 ms later. Any earlier message
     * 10 is removed first, so repeated calls restart the delay.
     */
    final void showNoUpdateTip() {
        tipHandler.removeMessages(10);
        if (topToastBar != null) {
            topToastBar.setVisibility(View.VISIBLE);
            clickUpdateTipView.setText(R.string.fragment_my_dynamics_no_update_tip);
            clickUpdateTipView.setVisibility(View.VISIBLE);
            newUpdateTipView.setVisibility(View.GONE);
            tipHandler.sendEmptyMessageDelayed(10, 3000);
        }
    }

    /**
     * Inserts the count, formatted by JsonUtils.formatCount, into the string resource, then posts
     * message 10 after 3000 ms, as showNoUpdateTip does.
     */
    private void showNewUpdateTip(int count) {
        tipHandler.removeMessages(10);
        if (topToastBar != null) {
            topToastBar.setVisibility(View.VISIBLE);
            clickUpdateTipView.setVisibility(View.GONE);
            newUpdateTipView.setText(String.format(getString(R.string.fragment_my_dynamics_new_update_tip), JsonUtils.formatCount(count)));
            newUpdateTipView.setVisibility(View.VISIBLE);
            tipHandler.sendEmptyMessageDelayed(10, 3000);
        }
    }

    /**
     * Hides the bar and drops any pending message 10.
     */
    private void hideUpdateTip() {
        tipHandler.removeMessages(10);
        if (topToastBar != null) {
            topToastBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Teardown removes the skin listener, resends leftover deletes, clears handler messages
        // and removes the data listener.
        SkinManager.getInstance().removeListener(themeListener);
        super.onDestroyView();
        resendPendingDeletes();
        if (tipHandler != null) {
            // A null token removes every pending callback and message on this handler.
            tipHandler.removeCallbacksAndMessages(null);
        }
        DataRepository.getInstance().removeListener(updateListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; any other result code leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    if (data != null) {
                        // A valid position extra removes that row. A value of -1 or an
                        // out-of-range position is ignored.
                        int pos = data.getIntExtra("position", -1);

                        if (pos > -1 && pos < items.size()) {
                            items.remove(pos);
                            adapter.notifyItemRemoved(pos);
                        }
                    }
                    break;
                case 1001:
                    // The instanceof check also rejects a missing extra before addBookReview
                    // inserts or replaces the row.
                    if (data != null && data.getParcelableExtra("res_book_review") instanceof BookReviewWrapper) {
                        final BookReviewWrapper br = data.getParcelableExtra("res_book_review");
                        try {
                            addBookReview(br);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1003:
                    if (data != null) {
                        // updateBookReview checks the index and the wrapper itself.
                        int bookReviewPosition = data.getIntExtra("bookreview_position", -1);
                        BookReviewWrapper bookReviewWrapper = data.getParcelableExtra("bookreview_wrapper");
                        updateBookReview(bookReviewPosition, bookReviewWrapper);
                    }
                    break;
                case 1006:
                    // replyPosition is checked again against the current list size and row type
                    // before the cast.
                    if (replyPosition > -1 && replyPosition < items.size() &&
                            items.get(replyPosition) instanceof AnswerRecommend) {
                        final int index = replyPosition;
                        AnswerRecommend recommend = (AnswerRecommend) items.get(index);
                        // The row shows getQuestionCount as views, getQuestionType as answers and
                        // getAnswerCount as likes, as AnswerRecommend's constructor fills them.
                        int likeCount = data.getIntExtra("extra_LIKED_COUNT", -1);
                        if (likeCount > -1) {
                            recommend.setLiked(data.getBooleanExtra("extra_is_like", false));
                            recommend.setAnswerCount(likeCount);
                        }
                        int answersNum = data.getIntExtra("extra_answer_count", -1);
                        if (answersNum > -1) {
                            recommend.setQuestionType(answersNum);
                        }
                        int viewCount = data.getIntExtra("extra_view_count", -1);
                        if (viewCount > -1) {
                            recommend.setQuestionCount(viewCount);
                        }
                        // Notifies the row with payload 1, then clears replyPosition so a later
                        // result cannot patch the same row.
                        adapter.notifyItemChanged(index, 1);
                        replyPosition = -1;
                    }
                    break;
            }
        }
    }

    /**
     * Patches a BookReviewRecommend row from an edited review: the click count and type, the like
     * state with its count, and the book name. Each part is sent with its own payload so
     * RecyclerView can rebind only that part. Invalid indexes, a null wrapper or review, and rows
     * of other types are ignored.
     */
    private void updateBookReview(int index, BookReviewWrapper bookReviewWrapper) {
        if (index > -1 && index < items.size() && bookReviewWrapper != null && bookReviewWrapper.getBookReview() != null) {
            BookReview bookReview = bookReviewWrapper.getBookReview();

            BaseRecommend baseRecommend = items.get(index);
            if (baseRecommend instanceof BookReviewRecommend) {
                BookReviewRecommend recommend = (BookReviewRecommend) baseRecommend;

                // The row shows getLikeCount as views and getCommentCount as likes, as
                // BookReviewRecommend's constructor fills them.
                int oldclickcount = recommend.getLikeCount();
                int oldrealclickcount = bookReview.getType();

                boolean shouldUpdateClick = true;
                if (oldclickcount == bookReview.getClickCount() && oldrealclickcount == bookReview.getType()) {
                    shouldUpdateClick = false;
                }
                if (shouldUpdateClick) {
                    recommend.setLikeCount(bookReview.getClickCount());
                    recommend.setType(bookReview.getType());
                    adapter.notifyItemChanged(index, ReadTrendAdapter.UpdatePayload.UPDATE_CLICK_COUNT);
                }
                boolean shouldUpdateLike = true;
                if (recommend.isLiked() == bookReviewWrapper.isLiked()) {
                    shouldUpdateLike = false;
                }
                if (shouldUpdateLike) {
                    recommend.setLiked(bookReviewWrapper.isLiked());
                    recommend.setCommentCount(bookReview.getLikeCount());
                    adapter.notifyItemChanged(index, ReadTrendAdapter.UpdatePayload.UPDATE_LIKED);
                }

                // For type 1, the title of the last BookReviewBookItem wins. A null inside the
                // chain is caught, which leaves hasbook true and the name from earlier items, so
                // an empty name skips the update.
                if (bookReview.getType() == 1) {
                    List<BookReviewItem> bookList = bookReviewWrapper.getItems();
                    String bookname = null;
                    boolean hasbook = false;
                    if (null != bookList) {
                        for (BookReviewItem item : bookList) {
                            if (item instanceof BookReviewBookItem) {
                                BookReviewBookItem br = (BookReviewBookItem) item;
                                try {
                                    bookname = br.getBookWrapper().getBook().title;
                                    hasbook = true;
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                    hasbook = true;
                                }
                            }
                        }

                        if (hasbook && !TextUtils.isEmpty(bookname)) {
                            if (oldrealclickcount != 1 || bookname.equals(recommend.getBookName())) {
                                recommend.setBookName(bookname);
                                adapter.notifyItemChanged(index, ReadTrendAdapter.UpdatePayload.UPDATE_BOOK_NAME);
                            }
                        }
                    }
                } else {
                    // Other types clear an existing book name once; an already empty name sends no
                    // notify.
                    if (!TextUtils.isEmpty(recommend.getBookName())) {
                        recommend.setBookName("");
                        adapter.notifyItemChanged(index, ReadTrendAdapter.UpdatePayload.UPDATE_BOOK_NAME);
                    }
                }
            }
        }
    }

    /**
     * Walks the iterator to find the first BookReviewRecommend with this review id. index becomes
     * -1 when the walk runs out; otherwise it is the match's position (for example, a match at the
     * third row gives 2).
     */
    final void removeReviewById(long id) {
        Iterator<BaseRecommend> iterator = items.iterator();
        int index = 0;
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }
            BaseRecommend item = iterator.next();
            if (item instanceof BookReviewRecommend && ((BookReviewRecommend) item).getBookReviewId() == id) {
                break;
            }
            index++;
        }
        if (index > -1) {
            items.remove(index);
            adapter.notifyItemRemoved(index);
        }
    }

    /**
     * Builds a row for a review returned from the edit screen without a server call. The JSON
     * holds the cached user, the review and, for type 1, a bookWrapper; it is wrapped and marked
     * as a local insert. A row with the same review id is replaced in place. Otherwise the row
     * goes to the top, message 11 is sent and localInsertCount grows.
     */
    final void addBookReview(BookReviewWrapper br) throws JSONException {
        if (br != null) {
            skipVisibleRefresh = true;
            BookReview bookReview = br.getBookReview();
            JSONObject wrapperJson = new JSONObject();
            // The user JSON is built once and reused until resetAndReload clears it. Without a
            // user info object, the user key is left out.
            if (currentUserJson == null && UserSession.getInstance().getUserInfo() != null) {
                currentUserJson = UserSession.getInstance().getUserInfo().toJson();
            }
            if (currentUserJson != null) {
                wrapperJson.put("user", currentUserJson);
            }
            if (bookReview != null) {
                wrapperJson.put("bookReview", bookReview.toJson());

                if (bookReview.getType() == 1) {
                    List<BookReviewItem> bookItems = br.getItems();
                    // Each book item writes the same key, so the last one is kept.
                    for (BookReviewItem item : bookItems) {
                        if (item instanceof BookReviewBookItem) {
                            BookReviewBookItem bookitem = (BookReviewBookItem) item;
                            BookWrapper bookWrapper = bookitem.getBookWrapper();
                            try {
                                wrapperJson.put("bookWrapper", bookWrapper.toJson());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            BookReviewRecommendWrapper recommendWrapper = new BookReviewRecommendWrapper(wrapperJson);
            if (bookReview != null) {
                // Sets the review id on the recommend info only when a review is present.
                recommendWrapper.getRecommendInfo().setBookReviewId(bookReview.getBookReviewId());
            }
            BookReviewRecommend item = new BookReviewRecommend(recommendWrapper);
            item.setLocalInsert(true);
            // Looks for an existing row with the same review id.
            int index = -1;
            for (int i = 0; i < items.size(); i++) {
                BaseRecommend recommend = items.get(i);
                if (recommend instanceof BookReviewRecommend) {
                    BookReviewRecommend breview = (BookReviewRecommend) recommend;
                    if (breview.getBookReviewId() == recommendWrapper.getBookReview().getBookReviewId()) {
                        index = i;
                        break;
                    }
                }
            }
            // A replacement keeps its position and leaves localInsertCount unchanged. An insertion
            // raises it, which later makes loadNewer fetch and makes the newer-items result
            // replace the list.
            if (index != -1) {
                items.set(index, item);
                adapter.notifyItemChanged(index);
                RecommendHelper.updateItem102(recommendWrapper);
            } else {
                items.add(0, item);
                RecommendHelper.cacheItem102(recommendWrapper);
                adapter.notifyItemInserted(0);
                tipHandler.sendEmptyMessage(11);
                localInsertCount++;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tv_click_update_tip case has no break and continues into the rl_top_toast_bar case,
        // so the bar is hidden after loadNewer starts.
        switch (v.getId()) {
            case R.id.iv_send_moments:
                // When isFreeAccount returns true, the editor opens with request code 1001, whose
                // result onActivityResult passes to addBookReview. Otherwise the login screen is
                // launched with the editor as its target.
                if (UserSession.getInstance().isFreeAccount()) {
                    BookReviewEditActivity.startFromTrend(getActivity(), 1001);
                } else {
                    LoginActivity.launchForTarget(getActivity(), BookReviewEditActivity.class);
                }
                EventTracker.logEvent("", new String[0]);
                break;
            case R.id.tv_click_update_tip:
                recyclerView.scrollToPosition(0);
                loadNewer(true);
                EventTracker.logEvent("", new String[0]);
            case R.id.rl_top_toast_bar:
                hideUpdateTip();
                break;
            // Hides the failure view, shows the list and resets refresh and footer state; no
            // request is started here.
            case R.id.relativeLayout_load_failed:
                loadFailedView.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
                refreshView.onRefreshComplete();
                refreshView.setRefreshing(false);
                adapter.hideLoadingMore();
                EventTracker.logEvent("", new String[0]);
                break;
        }
    }

    /**
     * Cancels every pending delete request and sends the recommend ids again in one batch, each id
     * once. Example: requests 7 and 8 that both delete id 42 give a single batch of "42".
     */
    private void resendPendingDeletes() {
        if (pendingDeletes.size() > 0) {
            List<String> recommendIds = new ArrayList<>();
            for (Map.Entry<Integer, Long> entry : pendingDeletes.entrySet()) {
                int requestId = entry.getKey();
                DataRepository.getInstance().cancelTask(requestId);
                String recommendId = String.valueOf(entry.getValue());
                if (!recommendIds.contains(recommendId)) {
                    recommendIds.add(recommendId);
                }
            }
            if (recommendIds.size() > 0) {
                DataRepository.getInstance().requestDeleteRecommends(recommendIds);
            }
        }
    }

    /**
     * Starts DownLoadService with the url and shows a toast. getActivity must not be null here.
     */
    final void downloadNewVersion(String url) {
        Intent intent = new Intent(getActivity(), DownLoadService.class);
        intent.putExtra("download_url", url);
        getActivity().startService(intent);
        ToastUtils.show(getActivity(), R.string.setting_download_new_version_tip);
    }

    /**
     * Reserves dividerHeight pixels below qualifying rows and paints that gap in the given color.
     */
    private static class DividerDecoration extends RecyclerView.ItemDecoration {

        private Rect bounds = new Rect();
        private Paint paint;
        private int dividerHeight;

        public DividerDecoration(int dividerHeight, int paintColor) {
            this.dividerHeight = dividerHeight;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(paintColor);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // RecyclerView clears outRect before this call, so rows that do not qualify get zero
            // offsets.
            if (shouldDrawDivider(view, parent)) {
                outRect.set(0, 0, 0, dividerHeight);
            }
        }

        /**
         * A view with NO_POSITION, such as one not bound to the adapter, never gets a divider.
         */
        private boolean shouldDrawDivider(View view, RecyclerView parent) {
            int adapterPosition = parent.getChildAdapterPosition(view);
            if (adapterPosition != RecyclerView.NO_POSITION) {
                RecyclerView.Adapter adapter = parent.getAdapter();
                int padding = 0;
                if (adapter instanceof WrapLoadingMoreAdapter) {
                    WrapLoadingMoreAdapter wrapAdapter = (WrapLoadingMoreAdapter) adapter;
                    padding = wrapAdapter.hasFooter() ? 1 : 0;
                }
                // padding drops the footer from the count, so the last data row never gets a
                // divider. Example: 10 rows plus a footer give a count of 11 and a limit of 9, so
                // rows 0 to 8 qualify.
                if (adapterPosition < adapter.getItemCount() - 1 - padding) {
                    // no divider around items of view type 1 or 2
                    int type = adapter.getItemViewType(adapterPosition);
                    if (type == 1 || type == 2) {
                        return false;
                    }
                    // The bound above keeps position + 1 within the adapter's item count.
                    type = adapter.getItemViewType(adapterPosition + 1);
                    if (type == 1 || type == 2) {
                        return false;
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Paints only the children currently attached. The cast relies on the
            // LinearLayoutManager set in initViews.
            int childCount = parent.getChildCount();
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (shouldDrawDivider(child, parent)) {
                    drawDivider(c, layoutManager, child);
                }
            }
        }

        private void drawDivider(Canvas canvas, LinearLayoutManager layoutManager, View child) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The rect spans the child's width from its left edge minus the left margin. It runs
            // down from the child's bottom by the bottom decoration height, which is the gap
            // reserved in getItemOffsets.
            final int left = child.getLeft() - params.leftMargin;
            final int right = left + child.getWidth();
            final int top = child.getBottom();
            final int bottom = top + layoutManager.getBottomDecorationHeight(child);
            bounds.set(left, top, right, bottom);
            canvas.drawRect(bounds, paint);
        }
    }

    /**
     * Follows the row's user when write is true and unfollows when it is false; when isFreeAccount
     * is false it launches login with request code 1004 instead. For BookReviewRecommend the
     * target is the row's user. For UserGroupRecommend, actionTag must be an Integer index into
     * getUsers. Other row types leave targetId null.
     */
    final void handleItemAction(int position, Object actionTag, boolean write) {
        if (!UserSession.getInstance().isFreeAccount()) {
            LoginActivity.launchForResult(getActivity(), 1004);
            return;
        }

        if (position < 0 || position >= items.size()) {
            return;
        }

        BaseRecommend recommend = items.get(position);
        String targetId = null;
        if (recommend instanceof BookReviewRecommend) {
            targetId = ((BookReviewRecommend) recommend).getUser().getUuid();
        } else if (recommend instanceof UserGroupRecommend) {
            // Unboxing cast: a tag that is not an Integer throws ClassCastException.
            int index = (int) actionTag;
            UserGroupRecommend userGroupRecommend = (UserGroupRecommend) recommend;
            targetId = userGroupRecommend.getUsers().get(index).getUserId();
            if (write) {
                EventTracker.logEvent("", new String[]{});
            }
        }

        if (write) {
            addWatchedItem(position, targetId);
        } else {
            removeWatchedItem(position, targetId);
        }
    }

    /**
     * A null target sends nothing. Otherwise the request id is kept in watchIds.
     */
    private void addWatchedItem(int position, String targetId) {
        if (targetId != null) {
            List<String> followeds = new ArrayList<>();
            followeds.add(targetId);
            int reqId = DataRepository.getInstance().followUsers(followeds);
            watchIds.add(reqId);
        }
    }

    private void removeWatchedItem(int position, String targetId) {
        List<String> unfolloweds = new ArrayList<>();
        unfolloweds.add(targetId);
        DataRepository.getInstance().unfollowUsers(unfolloweds);
    }

    /**
     * Applies a new follow type for the given user ids across the list. Matching review users get
     * setFollowType with the UPDATE_FOLLOWTYPE payload; matching users inside a group row get
     * setRelation, with their index in the group as the payload. The collected ids go to
     * RecommendHelper.fetchAndTagItems together with the users and the type. A null or empty list,
     * or a null first id, does nothing.
     */
    final void updateFollowType(List<String> userIds, int type) {
        if (userIds == null || userIds.isEmpty() || userIds.get(0) == null) return;

        List<Long> needUpdateUgId = new ArrayList<>();
        for (String userId : userIds) {
            int pos = 0;
            for (BaseRecommend item : items) {
                if (item instanceof BookReviewRecommend) {
                    BookReviewRecommend recommend = (BookReviewRecommend) item;
                    if (userId.equals(recommend.getUser().getUuid())) {
                        recommend.setFollowType(type);
                        needUpdateUgId.add(item.getId());
                        adapter.notifyItemChanged(pos, ReadTrendAdapter.UpdatePayload.UPDATE_FOLLOWTYPE);
                    }
                } else if (item instanceof UserGroupRecommend) {
                    UserGroupRecommend ugr = (UserGroupRecommend) item;
                    // Each group row's id is collected for every user id, whether or not that user
                    // is in the group.
                    needUpdateUgId.add(item.getId());

                    int ugpos = 0;
                    for (UserGroupRecommend.UserItem ui : ugr.getUsers()) {
                        if (ui.getUserId().equals(userId)) {
                            ui.setRelation(type);
                            adapter.notifyItemChanged(pos, ugpos);
                            break;
                        }
                        ugpos++;
                    }
                }
                pos++;
            }
        }
        RecommendHelper.fetchAndTagItems(needUpdateUgId, userIds, type);
    }

    /**
     * Swaps in a whole new list and picks notify calls from the old and new sizes. Example: old 5
     * and new 8 changes rows 0 to 4 and inserts 3 at 5; old 8 and new 5 changes rows 0 to 4 and
     * removes 3 at 5. An empty old list uses notifyDataSetChanged.
     */
    private void replaceItems(List<BaseRecommend> newItems) {
        int oldSize = items.size();
        items.clear();
        items.addAll(newItems);
        if (oldSize == 0) {
            adapter.notifyDataSetChanged();
        } else {
            int newSize = items.size();
            if (newSize > oldSize) {
                adapter.notifyItemRangeChanged(0, oldSize);
                adapter.notifyItemRangeInserted(oldSize, newSize - oldSize);
            } else if (newSize < oldSize) {
                adapter.notifyItemRangeChanged(0, newSize);
                adapter.notifyItemRangeRemoved(newSize, oldSize - newSize);
            } else {
                adapter.notifyItemRangeChanged(0, oldSize);
            }
        }
        RecommendHelper.clearType102();
    }

    /**
     * Merges one result page into the list. more marks a next page and firstPage a page-one load;
     * neither means a newer-items result (local). A null or empty page changes nothing, including
     * the counters and the tip.
     */
    final void onRecommendLoaded(RecommendPage page, boolean more, boolean firstPage, boolean showUpdateTip) {
        if (page != null) {
            List<RecommendWrapper> wrappers = page.getRecommends();
            if (wrappers != null && !wrappers.isEmpty()) {
                boolean local = !firstPage && !more;
                List<BaseRecommend> newItems = new ArrayList<>(wrappers.size());
                for (RecommendWrapper wrapper : wrappers) {
                    // Wrappers the factory cannot map return null and are dropped.
                    BaseRecommend item = RecommendFactory.create(wrapper);
                    if (item != null) {
                        newItems.add(item);
                    }
                }
                // Newer-items results leave the cursor as it was, so paging continues from the old
                // tail.
                if (!local) {
                    nextCursor = page.getNextCursor();
                }
                if (!more) {
                    // Every result that is not a next page stores the current time as the update
                    // time for the next count check.
                    AppPreferences.setDynamicsAllUpdateTime(System.currentTimeMillis());
                }
                // Replaces the whole list for page one, and for a newer-items result unless
                // useSyncTime is on and there are no local inserts. Otherwise newer items are
                // merged at the top and next pages are appended.
                if (!more && (!local || !useSyncTime || localInsertCount > 0)) {
                    replaceItems(newItems);
                } else {
                    int oldSize = items.size();
                    // Removes the leading run of locally inserted rows, stopping at the first
                    // server row, then puts the new items at the top. Example: 2 local rows and 5
                    // new items change rows 0 to 1 and insert 3 at 2. With 4 local rows and 1 new
                    // item, rows 0 to 3 are changed and 3 are removed at 1.
                    if (local) {
                        int reviewCount = 0;
                        Iterator<BaseRecommend> it = items.iterator();
                        while (it.hasNext()) {
                            BaseRecommend item = it.next();
                            if (item.isLocalInsert()) {
                                it.remove();
                                reviewCount++;
                            } else {
                                break;
                            }
                        }

                        items.addAll(0, newItems);
                        int newSize = items.size();
                        if (reviewCount > 0) {
                            adapter.notifyItemRangeChanged(0, reviewCount);
                        }
                        if (newItems.size() < reviewCount) {
                            adapter.notifyItemRangeRemoved(newItems.size(), oldSize - newSize);
                        } else {
                            adapter.notifyItemRangeInserted(reviewCount, newSize - oldSize);
                        }
                        recyclerView.scrollToPosition(0);
                    } else {
                        items.addAll(newItems);
                        int newSize = items.size();
                        adapter.notifyItemRangeInserted(oldSize, newSize - oldSize);
                    }

                }

                // Only a null cursor on a next page shows the no-more footer; an empty string does
                // not.
                if (more && nextCursor == null) {
                    adapter.showNoMore();
                }

                // Only newer-items results with showUpdateTip report anything. A positive count
                // shows the new-items text; otherwise the no-update text is shown.
                if (local && showUpdateTip) {
                    if (newItemCount > 0) {
                        showNewUpdateTip(newItemCount);
                    } else {
                        showNoUpdateTip();
                    }
                }

                // The reported count is used up by this page.
                newItemCount = 0;

                RecommendHelper.cacheBatch102(wrappers);
            }
        }
    }

    /**
     * Linear scan for the first item with this id; returns -1 when none matches.
     */
    final int findPositionById(long id) {
        int ret = -1;
        if (items != null) {
            for (int i = 0, N = items.size(); i < N; i++) {
                BaseRecommend item = items.get(i);
                if (item.getId() == id) {
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }
}

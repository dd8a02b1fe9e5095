/*
 * Shows a pull-to-refresh, paged list of followed recommends. The param_dynamics_all argument
 * picks the all-dynamics variant, which needs no login, or the other variant, which shows a login
 * view when the user is logged out. Every request goes through the DataRepository singleton and
 * returns an int id stored in a field, where -1 means nothing is pending. dataListener, registered
 * in onCreateView and removed in onDestroyView, receives the responses, and checks on these ids
 * keep requests of the same kind from overlapping. applyPage merges a page into dynamics and
 * pushes it to the wrapped adapter, and loadMore follows nextCursor. A banner at the top shows
 * new-update counts for three seconds.
 */
package com.netease.snailread.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.activity.LoginActivity;
import com.netease.snailread.adapter.AllDynamicsAdapter;
import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.RecommendPage;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.recommend.RecommendHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.view.RecyclerViewDivider;
import com.netease.snailread.view.ThreeItemPopup;
import com.netease.snailread.view.dynamics.DynamicBaseView;
import com.netease.view.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDynamicsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message code that showUpdateTip schedules and that the hide and click paths remove.
     */
    private static final int MSG_HIDE_UPDATE_TIP = 10;

    private View rootView;
    PullToRefreshRecyclerView refreshView;
    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View notLoginView;
    private View loginButton;
    View loadFailedView;
    private View reloadView;
    View emptyView;
    View topToastBar;
    private TextView updateTipClick;
    private TextView newUpdateTip;

    WrapLoadingMoreAdapter<AllDynamicsAdapter> adapter;

    /**
     * Set at the end of initView. setUserVisibleHint starts no request before this is true.
     */
    boolean viewReady;

    /**
     * Taken from the param_dynamics_all argument. When true, loading skips the login check and
     * timestamps go to the all-dynamics preference.
     */
    boolean isAllDynamics;

    // request id
    int latestRequestId = -1;

    /**
     * Pending new-updates request. While it is set, loadNewUpdates and loadMore start nothing.
     */
    int newUpdateRequestId = -1;

    /**
     * Pending next-page request. Only one can be pending at a time.
     */
    int loadMoreRequestId = -1;

    /**
     * Pending count request. loadFeed cancels it before replacing the id.
     */
    int feedRequestId = -1;

    /**
     * Maps each delete request id from deleteItem to the numeric recommend id of the deleted item.
     */
    Map<Integer, Long> deleteRequestIds = new HashMap<>();

    /**
     * Request id to recommend id. Entries left here at onDestroyView are cancelled and sent again
     * as one delete.
     */
    Map<Integer, Long> pendingDeletes = new HashMap<>();

    Map<Integer, Long> pendingLikes = new HashMap<>();

    /**
     * True only after a forced loadFeed; loadNewUpdates sets it back to false.
     */
    boolean refreshing = false;

    /**
     * Count the next replacing new-update page shows in the tip; applyPage then resets it to 0.
     */
    int pendingNewCount = 0;

    int updateCount = 0;

    // first load
    boolean firstLoad = true;

    // list
    List<RecommendWrapper> dynamics = new ArrayList<>();

    /**
     * Null or empty means there is no further page, and loadMore then shows the no-more footer.
     */
    private String nextCursor;

    // 动态类型
    private String dynamicsType;

    /**
     * Time sent with the latest first-page or new-update request. It is stored in AppPreferences
     * once a full first page arrives, and loadFeed later asks for counts relative to it.
     */
    private long requestTime;

    private DynamicBaseView.DynamicActionListener itemListener = new MyDynamicsDynamicListener(this);

    private Handler tipHandler = new MyDynamicsHandler(this);

    /**
     * Only the all flag is set here, so dynamicsType stays null unless other arguments carry
     * param_dynamics_type.
     */
    public static MyDynamicsFragment newInstance(boolean isAllDynamics) {
        MyDynamicsFragment fragment = new MyDynamicsFragment();
        Bundle args = new Bundle();
        args.putBoolean("param_dynamics_all", isAllDynamics);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isAllDynamics = getArguments().getBoolean("param_dynamics_all", false);
            dynamicsType = getArguments().getString("param_dynamics_type", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_dynamics, container, false);
        DataRepository.getInstance().addListener(dataListener);
        initView();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Nothing is requested until initView has run. On the first visible pass, the first page
        // is requested unless one is pending. Later visible passes only ask for the count, and
        // only when no first-page, new-update or count request is pending.
        if (isVisibleToUser && viewReady) {
            if (firstLoad) {
                if (latestRequestId == -1) {
                    requestTime = System.currentTimeMillis();
                    latestRequestId = DataRepository.getInstance().requestFollowedRecommends(requestTime, false, 0, false, dynamicsType);
                }
            } else if (latestRequestId == -1 && newUpdateRequestId == -1 && feedRequestId == -1) {
                if (isAllDynamics || UserSession.getInstance().isLoggedIn()) {
                    loadFeed(false);
                }
            }
        }
    }

    private void initView() {
        refreshView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.pull_to_refresh_view);
        refreshView.setOnRefreshListener(new MyDynamicsPullToRefreshListener(this));

        recyclerView = refreshView.getRecyclerView();
        // A new manager is created for each view, since a manager can belong to only one recycler
        // view.
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The divider height and color come from resources, so the list spacing follows the app's
        // shared divider style.
        recyclerView.addItemDecoration(new RecyclerViewDivider(getContext(), LinearLayoutManager.VERTICAL, getContext().getResources().getDimensionPixelSize(R.dimen.view_divider_default_height), getContext().getResources().getColor(R.color.base_view_divider_color)));

        //init not login view
        notLoginView = rootView.findViewById(R.id.relativeLayout_not_login);
        loginButton = notLoginView.findViewById(R.id.relativeLayout_empty_not_login_login);
        loginButton.setOnClickListener(this);

        loadFailedView = rootView.findViewById(R.id.relativeLayout_load_failed);
        // The failed view and the reload view both lead to reloadAll through onClick.
        loadFailedView.setOnClickListener(this);

        reloadView = rootView.findViewById(R.id.reload);
        reloadView.setOnClickListener(this);

        //empty view
        emptyView = rootView.findViewById(R.id.ll_empty_view);

        // list adapter
        adapter = new WrapLoadingMoreAdapter<>(getContext(), new AllDynamicsAdapter(getContext()));
        adapter.setOnLoadMoreListener(new MyDynamicsLoadMoreListener(this));
        adapter.getInnerAdapter().setActionListener(itemListener);
        recyclerView.setAdapter(adapter);

        // top toast bar
        topToastBar = rootView.findViewById(R.id.rl_top_toast_bar);
        topToastBar.setOnClickListener(this);

        updateTipClick = (TextView) rootView.findViewById(R.id.tv_click_update_tip);
        updateTipClick.setOnClickListener(this);
        newUpdateTip = (TextView) rootView.findViewById(R.id.tv_new_update_tip);

        // Set before updateContentVisibility so visibility changes arriving later may start
        // requests.
        viewReady = true;

        updateContentVisibility();
    }

    final void updateContentVisibility() {
        // Emptied first in both branches, so the logged-out state holds no stale items.
        dynamics.clear();

        if (isAllDynamics || UserSession.getInstance().isLoggedIn()) {
            notLoginView.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
            recyclerView.scrollToPosition(0);
            // Called only in the branch where the list may load, so it always has access when
            // reached from here.
            loadFirstPage();
        } else {
            notLoginView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
            recyclerView.scrollToPosition(0);
        }
    }

    private void loadFirstPage() {
        if (firstLoad) {
            if (isAllDynamics || UserSession.getInstance().isLoggedIn()) {
                // A repeat call while the first page is pending starts nothing, because
                // latestRequestId is no longer -1.
                if (latestRequestId == -1) {
                    requestTime = System.currentTimeMillis();
                    latestRequestId = DataRepository.getInstance().requestFollowedRecommends(requestTime, false, 0, false, dynamicsType);
                }
            } else {
                firstLoad = false;
            }
        }
    }

    /**
     * Every pending id is passed to cancelTask and reset to -1, and then the feed is requested with
     * forceRefresh.
     */
    final void reloadAll() {
        if (latestRequestId != -1) {
            DataRepository.getInstance().cancelTask(latestRequestId);
            latestRequestId = -1;
        }

        if (loadMoreRequestId != -1) {
            DataRepository.getInstance().cancelTask(loadMoreRequestId);
            loadMoreRequestId = -1;
        }

        if (newUpdateRequestId != -1) {
            DataRepository.getInstance().cancelTask(newUpdateRequestId);
            newUpdateRequestId = -1;
        }

        // feedRequestId is not reset above because loadFeed cancels and replaces it itself.
        loadFeed(true);
    }

    final void loadNewUpdates() {
        // Skipped while a first-page or new-update request is pending. It sends the same request
        // as the first page, but stores the id as a new-update one.
        if (latestRequestId == -1 && newUpdateRequestId == -1) {
            requestTime = System.currentTimeMillis();
            newUpdateRequestId = DataRepository.getInstance().requestFollowedRecommends(requestTime, false, 0, false, dynamicsType);
            // Cleared because this path is not a forced reload.
            refreshing = false;
        }
    }

    private void loadFeed(boolean forceRefresh) {
        // A feed request still pending is passed to cancelTask before its id is replaced.
        if (feedRequestId != -1) {
            DataRepository.getInstance().cancelTask(feedRequestId);
        }

        refreshing = forceRefresh;

        // Counts are asked from the last stored time of the matching list; for example, an
        // all-dynamics fragment reads getAllDynamicsTime.
        long sec = isAllDynamics ? AppPreferences.getAllDynamicsTime() : AppPreferences.getMyDynamicsTime();
        feedRequestId = DataRepository.getInstance().requestFollowedRecommendCount(sec, isAllDynamics, dynamicsType);
    }

    final void loadMore() {
        // Starts at most one next-page request, and none while a first-page or new-update request
        // is pending.
        if (latestRequestId == -1 && loadMoreRequestId == -1 && newUpdateRequestId == -1) {
            if (TextUtils.isEmpty(nextCursor)) {
                adapter.showNoMore();
            } else {
                loadMoreRequestId = DataRepository.getInstance().requestFollowedRecommendsNextPage(nextCursor);
            }
        }
    }

    final void hideUpdateTip() {
        // Despite its name, this shows the bar: it cancels the scheduled hide and switches to the
        // tappable update prompt, hiding the count text.
        if (tipHandler != null)
            tipHandler.removeMessages(MSG_HIDE_UPDATE_TIP);

        if (topToastBar != null) {
            topToastBar.setVisibility(View.VISIBLE);
            updateTipClick.setVisibility(View.VISIBLE);
            newUpdateTip.setVisibility(View.GONE);
        }
    }

    private void showUpdateTip(int newDynamicsCount) {
        // An earlier scheduled hide is dropped so the timer restarts. For example, a second tip
        // one second after the first stays for a full three more seconds.
        if (tipHandler != null)
            tipHandler.removeMessages(MSG_HIDE_UPDATE_TIP);

        // The null check covers calls made before initView has bound the views.
        if (topToastBar != null) {
            topToastBar.setVisibility(View.VISIBLE);
            updateTipClick.setVisibility(View.GONE);
            newUpdateTip.setText(String.format(getString(R.string.fragment_my_dynamics_new_update_tip), JsonUtils.formatCount(newDynamicsCount)));
            newUpdateTip.setVisibility(View.VISIBLE);
            tipHandler.sendEmptyMessageDelayed(MSG_HIDE_UPDATE_TIP, 3000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativeLayout_empty_not_login_login:
                ensureLoggedIn();
                break;
            case R.id.reload:
            case R.id.relativeLayout_load_failed:
                reloadAll();
                break;
            // No break here: after requesting new updates, control falls into the next case, so
            // the bar is also hidden and its timer dropped.
            case R.id.tv_click_update_tip:
                loadNewUpdates();
            case R.id.rl_top_toast_bar:
                if (tipHandler != null)
                    tipHandler.removeMessages(MSG_HIDE_UPDATE_TIP);
                if (topToastBar != null)
                    topToastBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void resendPendingDeletes() {
        if (pendingDeletes.size() > 0) {
            List<String> recommendIds = new ArrayList<>();
            // Each request id is passed to cancelTask. Values are sent as strings with duplicates
            // removed, so equal recommend ids are sent once.
            for (int requestId : pendingDeletes.keySet()) {
                DataRepository.getInstance().cancelTask(requestId);
                // Values are longs, so this is the decimal form of the recommend id.
                String recommendId = String.valueOf(pendingDeletes.get(requestId));
                if (!recommendIds.contains(recommendId)) {
                    recommendIds.add(recommendId);
                }
            }
            if (recommendIds.size() > 0) {
                DataRepository.getInstance().requestDeleteRecommends(recommendIds);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leftover deletes are sent in one batch before the handler is cleared and dataListener
        // removed.
        resendPendingDeletes();
        if (tipHandler != null)
            tipHandler.removeCallbacksAndMessages(null);
        DataRepository.getInstance().removeListener(dataListener);
    }

    final void showReportDialog() {
        ThreeItemPopup.create(getContext()).hideTitleItem().setConfirmText(R.string.fragment_all_dynamics_report).setCancelText(R.string.fragment_all_dynamics_report_cancel).setOnItemClickListener(new MyDynamicsActionListener(this)).show().showAt(rootView);
    }

    final boolean ensureLoggedIn() {
        // Returns true only when a session exists. Otherwise LoginActivity is launched from the
        // host activity and false tells the caller to stop.
        if (!UserSession.getInstance().isLoggedIn()) {
            LoginActivity.launchForResult(getActivity(), 2000);
            return false;
        }
        return true;
    }

    final void deleteItem(RecommendWrapper item) {
        List<String> actions = new ArrayList<>();
        // The feed's uuid is sent for deletion, while the map records the recommend's numeric id
        // under the returned request id.
        String delete = item.getFeed().getUuid();
        actions.add(delete);
        int requestId = DataRepository.getInstance().requestDeleteRecommends(actions);
        deleteRequestIds.put(requestId, item.getRecommend().getId());
    }

    final void confirmDelete(RecommendWrapper item) {
        ThreeItemPopup.create(getContext()).setTitle(R.string.fragment_my_dynamics_confirm_delete_title).setConfirmText(R.string.fragment_my_dynamics_confirm_delete_yes).setCancelText(R.string.fragment_my_dynamics_confirm_delete_cancel).setOnItemClickListener(new MyDynamicsDeleteConfirmListener(this, item)).show().showAt(rootView);
    }

    private ResponseCallback dataListener = new MyDynamicsRequestCallback(this);

    final void applyPage(RecommendPage page, boolean more, boolean newUpdate) {
        // A null page changes nothing.
        if (page == null) return;

        // A new-updates page that still reports more is dropped without touching the list.
        if (page.getHasMore() && newUpdate) return;

        List<RecommendWrapper> newList = page.getRecommendWrappers();
        // more false replaces the list, while true appends the page after the current
        // items.
        if (!more) dynamics.clear();
        if (newList != null && newList.size() > 0) {
            dynamics.addAll(newList);
        }

        // check new update
        if (!more && newUpdate) {
            // Only a replacing new-update page shows the tip. For example, a pendingNewCount of 5
            // shows a tip for 5, and the reset keeps it from showing twice.
            showUpdateTip(pendingNewCount);
            pendingNewCount = 0;
        }

        // A null cursor stops loadMore from requesting further pages.
        nextCursor = page.getHasMore() ? page.getNextUrl() : null;

        // Only a first page that covers everything saves requestTime as the last-seen time and
        // hands the shown items to RecommendHelper.
        if (!more && !page.getHasMore()) {
            if (isAllDynamics) {
                AppPreferences.setAllDynamicsTime(requestTime);
            } else {
                AppPreferences.setMyDynamicsTime(requestTime);
            }
            trackDisplayed();
        }

        adapter.getInnerAdapter().setItems(dynamics);
        // The wrapping adapter is notified, not the inner one, so the whole list redraws.
        adapter.notifyDataSetChanged();
    }

    private void trackDisplayed() {
        if (isAllDynamics) {
            // Each type's cache is cleared before the current list is added, so it holds only this
            // batch.
            RecommendHelper.clearType102();
            RecommendHelper.cacheBatch102(dynamics);
        } else {
            RecommendHelper.clearType101();
            RecommendHelper.cacheBatch101(dynamics);
        }
    }

    /**
     * Linear scan that returns the first index and item whose recommend id matches, or null when
     * none does. For example, id 7 at index 2 gives (2, item).
     */
    final Pair<Integer, RecommendWrapper> findWrapperById(long id) {
        if (dynamics != null) {
            RecommendWrapper wrapper;
            int size = dynamics.size();
            for (int i = 0; i < size; i++) {
                wrapper = dynamics.get(i);
                if (wrapper.getRecommend().getId() == id) {
                    return new Pair<>(i, wrapper);
                }
            }
        }
        return null;
    }
}

/*
 * Shows a pull-to-refresh list of users for the uuid passed in the arguments. When as_follower is
 * true it lists the accounts that user follows (requestFollowing); otherwise it lists their
 * followers. initViews reads the arguments and then wraps a FollowPageAdapter in a
 * WrapLoadingMoreAdapter. initData asks for the first page with a null url, and loadNextPage asks
 * for the next one through nextUrl. Each request id stays at -1 unless a request is in flight, and
 * both methods check these ids before sending. onFollowed sends a follow request or opens an
 * unfollow popup, depending on the user's follow type.
 */
package com.netease.snailread.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.snailread.R;
import com.netease.snailread.adapter.FollowPageAdapter;
import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.fragment.base.BaseFragment2;
import android.support.v7.widget.LinearLayoutManager;
import com.netease.snailread.view.ThreeItemPopup;
import com.netease.view.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowPagerFragment extends BaseFragment2 {

    private RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_follower_page;
    }

    PullToRefreshRecyclerView pullRefreshView;

    private boolean isNotSelf;

    @Override
    protected void initViews() {
        // found first: readArguments shows the retry view when the arguments can't be read
        retryView = findView(R.id.retry);
        // This also has to be assigned before readArguments runs, because showRetry hides it when
        // the arguments fail.
        pullRefreshView = (PullToRefreshRecyclerView) findView(R.id.pull_to_refresh_recycle_view);
        readArguments();
        mainView = findView(R.id.main);
        emptyText = (TextView) findView(R.id.tv_empty);
        // asFollower is set in readArguments, so that call must come first. A true value shows the
        // followee empty message; false shows the follower one.
        emptyText.setText(getText(asFollower ? R.string.activity_follow_page_followee_empty : R.string.activity_follow_page_follower_empty));
        retryView.setOnClickListener(new FollowPagerRefreshClickListener(this));

        // Only pulling from the top refreshes. Later pages come from the load-more footer of the
        // wrapping adapter.
        pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshView.setOnRefreshListener(new FollowPagerPullToRefreshListener(this));
        recyclerView = pullRefreshView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        users = new ArrayList<>();
        adapter = new FollowPageAdapter(getActivity(), R.layout.list_item_follower, users);
        adapter.setOnActionListener(new FollowPageUserClickListener(this));
        loadingMoreAdapter = new WrapLoadingMoreAdapter<FollowPageAdapter>(getActivity(), adapter);
        loadingMoreAdapter.setOnLoadMoreListener(new FollowPageLoadMoreListener(this));

        recyclerView.setAdapter(loadingMoreAdapter);
        // The footer stays hidden until loadNextPage shows either the no-more state or a loading
        // state.
        loadingMoreAdapter.hideLoadingMore();
    }

    private View mainView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * A value of -1 means no request of that kind is outstanding. lastRequestId keeps the id of
     * the latest first-page request.
     */
    int requestId = -1;
    int loadMoreRequestId = -1;
    private int lastRequestId = -1;
    /**
     * Maps the id returned by requestFollow to the uuid of the user being followed, so the
     * response can be matched back to that user.
     */
    Map<Integer, String> pendingNames = new HashMap<>();
    Map<Integer, String> resolvedNames = new HashMap<>();

    private ResponseCallback dataListener = new FollowPagerCallback(this);

    @Override
    protected ResponseCallback getDataListener() {
        return dataListener;
    }

    /**
     * Does nothing while a first-page or next-page request is in flight, which prevents duplicate
     * page requests. For example, if nextUrl is null or "" after a page, the footer shows no-more
     * instead of sending a request.
     */
    final void loadNextPage() {
        if (requestId == -1 && loadMoreRequestId == -1) {
            if (TextUtils.isEmpty(nextUrl)) {
                loadingMoreAdapter.showNoMore();
            } else {
                loadMoreRequestId = asFollower ? DataRepository.getInstance().requestFollowing(followerUuid, nextUrl) :
                        DataRepository.getInstance().requestFollowers(followerUuid, nextUrl);
            }
        }
    }

    /**
     * Returns the id of the most recent first-page request, or -1 before initData has run. It
     * changes no view.
     */
    public int showContentView() {
        return lastRequestId;
    }

    @Override
    public void initData() {
        // Returns at once if a first-page request is already outstanding.
        if (requestId != -1) return;
        showLoading();
        // A next-page request still in flight is cancelled because the first page replaces the
        // list it would add to.
        if (loadMoreRequestId != -1) {
            DataRepository.getInstance().cancelTask(loadMoreRequestId);
        }
        // A null url asks for the first page.
        int requestId = asFollower ? DataRepository.getInstance().requestFollowing(followerUuid, null) :
                DataRepository.getInstance().requestFollowers(followerUuid, null);
        this.requestId = requestId;
        this.lastRequestId = requestId;
    }

    private String followerUuid;

    String nextUrl;
    boolean asFollower;
    private TextView emptyText;
    private View retryView;

    private void readArguments() {
        try {
            Bundle args = getArguments();
            // When the flag is missing it defaults to false, which selects the followers list.
            asFollower = args.getBoolean("as_follower",false);
            followerUuid = args.getString("follower_uuid");
            // isNotSelf is set only when a uuid is given and a user is logged in; otherwise it
            // stays false. Any exception here, such as a null Bundle, switches the screen to the
            // retry view.
            if(followerUuid != null && UserSession.getInstance().isLoggedIn())
                isNotSelf = !UserSession.getInstance().getUserInfo().getUuid().equals(followerUuid);
        } catch (Exception e) {
            showRetry(true);
        }
    }

    private FollowPageAdapter adapter;
    List<UserWrapper> users;
    WrapLoadingMoreAdapter<FollowPageAdapter> loadingMoreAdapter;

    /**
     * Shows either the list or the retry view, never both.
     */
    final void showRetry(boolean show) {
        pullRefreshView.setVisibility(show ? View.GONE : View.VISIBLE);
        retryView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A follow type of -1 sends a follow request for that one user. Types 0 and 1 ask for
     * confirmation before unfollowing. Any other type, and null data or a null user, is ignored.
     */
    final void onFollowed(UserWrapper data) {
        if (data == null || data.getUser() == null)
            return;
        EventTracker.logEvent("", new String[]{});
        int followType = data.getFollowType();
        if (followType == -1) {
            List<String> uuids = new ArrayList<>();
            uuids.add(data.getUser().getUuid());
            int requestId = DataRepository.getInstance().requestFollow(uuids);
            pendingNames.put(requestId, data.getUser().getUuid());
        } else if (followType == 0 || followType == 1) {
            showUnfollowDialog(data.getUser().getUuid());
        }
    }

    /**
     * The popup is anchored at mainView, so initViews must have run. The click listener receives
     * the uuid of the user to unfollow.
     */
    private void showUnfollowDialog(final String userUuid) {
        ThreeItemPopup.create(getActivity())
            .setTitle(R.string.user_popup_title)
            .setConfirmStyle(R.string.user_popup_unfollow
                    , R.color.user_ppw_unfollow_text
                    , -1)
            .setCancelText(R.string.user_popup_cancel)
            .setOnItemClickListener(new FollowActionDialogListener(this,userUuid))
            .show()
                .showAt(mainView);
    }

}

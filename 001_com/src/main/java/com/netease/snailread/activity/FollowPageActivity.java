/*
 * Lists the users that a given user follows or is followed by, picked by the "as_follower" extra,
 * for the uuid in "follower_uuid", inside a pull-to-refresh RecyclerView wrapped by a load-more
 * adapter. requestData and searchData each track one outstanding repository task by id, with -1
 * meaning none; requestData cancels a pending search before starting, and searchData does nothing
 * while either task is pending. The shared users list is handed to FollowPageAdapter, and helper
 * methods switch between the list, retry and empty views. A row's action goes to onUserAction,
 * which either sends a follow request or asks to confirm an unfollow.
 */
package com.netease.snailread.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.snailread.R;
import com.netease.snailread.adapter.FollowPageAdapter;
import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;
import com.netease.snailread.data.ActivityEventListener;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.view.DialogBuilder;
import android.support.v7.widget.LinearLayoutManager;
import com.netease.view.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class FollowPageActivity extends BaseActivity {

    /**
     * true selects requestFollowing along with the followed title and empty text; false selects
     * requestFollowers and the follower texts.
     */
    private boolean asFollower;

    private String followerUuid;

    private boolean isSelf;

    /**
     * Id of the full-list request in flight, or -1 when none; it blocks both a second requestData
     * and any searchData.
     */
    int pendingRequestId = -1;

    private View mainView;

    PullToRefreshRecyclerView refreshView;

    private RecyclerView recyclerView;

    private View retryView;

    private View emptyView;

    private TextView emptyTextView;

    private FollowPageAdapter adapter;

    WrapLoadingMoreAdapter<FollowPageAdapter> loadingAdapter;

    List<UserWrapper> users;

    /**
     * Maps each request id returned by followUsers to the uuid it targets.
     */
    Map<Integer, String> requestNames = new HashMap<Integer, String>();

    private ActivityEventListener eventListener = new FollowEventListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleBarEnabled(true);
        super.onCreate(savedInstanceState);
        DataRepository.getInstance().addListener(eventListener);
        setContentView(R.layout.fragment_follower_page);
        parseIntent();
        initViews();
        requestData();
    }

    private void initViews() {
        setBackIcon();
        tvTitle.setText(getText(asFollower ? R.string.activity_my_Followed_title : R.string.activity_follow_pager_title_my));

        mainView = findViewById(R.id.main);

        emptyView = findViewById(R.id.relativeLayout_follow_empty);
        emptyTextView = (TextView) findViewById(R.id.tv_empty);
        emptyTextView.setText(getText(asFollower ? R.string.activity_follow_page_followee_empty : R.string.activity_follow_page_follower_empty));

        retryView = findViewById(R.id.retry);
        retryView.setOnClickListener(new RetryClickListener(this));

        refreshView = (PullToRefreshRecyclerView) findViewById(R.id.pull_to_refresh_recycle_view);
        // Pulling works only from the top; further items come through the wrapping adapter's
        // load-more listener.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setOnRefreshListener(new RefreshListener(this));
        recyclerView = refreshView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        users = new ArrayList<UserWrapper>();
        adapter = new FollowPageAdapter(this, R.layout.list_item_follower, users);
        adapter.setOnActionListener(new FollowActionListener(this));
        loadingAdapter = new WrapLoadingMoreAdapter<FollowPageAdapter>(this, adapter);
        loadingAdapter.setOnLoadMoreListener(new LoadMoreListener(this));
        recyclerView.setAdapter(loadingAdapter);
    }

    /**
     * A pending search is cancelled first so its results cannot mix with the full list; a call
     * made while a full request is pending does nothing.
     */
    final void requestData() {
        if (pendingRequestId == -1) {
            if(pendingSearchId != -1){
                DataRepository.getInstance().cancelTask(pendingSearchId);
            }
            // A null keyword asks for the whole list, while searchData passes its keyword to the
            // same calls.
            pendingRequestId = asFollower ? DataRepository.getInstance().requestFollowing(followerUuid, null) : DataRepository.getInstance().requestFollowers(followerUuid, null);
        }
    }

    int pendingSearchId = -1;

    String keyword;

    Map<Integer, String> searchRequestNames = new HashMap<Integer, String>();

    final void searchData() {
        // Example: with pendingRequestId at 5 a search is ignored; with no task pending and an
        // empty keyword, the adapter shows no-more and no request is sent.
        if (pendingRequestId != -1 || pendingSearchId != -1) {
            return;
        } else if (TextUtils.isEmpty(keyword)) {
            loadingAdapter.showNoMore();
        } else {
            pendingSearchId = asFollower ? DataRepository.getInstance().requestFollowing(followerUuid, keyword) : DataRepository.getInstance().requestFollowers(followerUuid, keyword);
        }
    }

    private void parseIntent() {
        // Any exception while reading the intent finishes the activity; isSelf is set only when a
        // uuid is given and a user is logged in, and otherwise stays false.
        try {
            Intent intent = getIntent();
            asFollower = intent.getBooleanExtra("as_follower", false);
            followerUuid = intent.getStringExtra("follower_uuid");
            if (followerUuid != null && UserSession.getInstance().isLoggedIn()) {
                isSelf = !UserSession.getInstance().getLoginInfo().getUuid().equals(followerUuid);
            }

        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataRepository.getInstance().removeListener(eventListener);
    }

    /**
     * Swaps only the list and the retry view; the empty view is left as it is.
     */
    final void toggleRetryView(boolean retry) {
        refreshView.setVisibility(retry ? View.GONE : View.VISIBLE);
        retryView.setVisibility(retry ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides both the list and the retry view before showing the empty state.
     */
    final void showEmptyView() {
        refreshView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    final void onUserAction(UserWrapper user) {
        if (user == null || user.getUser() == null) {
            return;
        }
        // Only states -1, 0 and 1 are handled; any other value does nothing.
        int action = user.getFollowState();
        if (action == -1) {// 关注对方
            List<String> uuids = new ArrayList<String>();
            uuids.add(user.getUser().getUuid());
            int requestId = DataRepository.getInstance().followUsers(uuids);
            requestNames.put(requestId, user.getUser().getUuid());
        } else if (action == 0 || action == 1) {// 不再关注对方
            showUnfollowDialog(user.getUser().getUuid());
        }
    }

    /**
     * One unfollow item plus a cancel button, with the target uuid held by the click listener and
     * the dialog shown over mainView.
     */
    private void showUnfollowDialog(final String targetUuid) {
        DialogBuilder.create(this).setTitle(R.string.user_popup_title).addItem(R.string.user_popup_unfollow, R.color.user_ppw_unfollow_text, -1).setCancelText(R.string.user_popup_cancel)
                .setOnItemClickListener(new UnfollowConfirmListener(this, targetUuid)).build().show(mainView);
    }
}

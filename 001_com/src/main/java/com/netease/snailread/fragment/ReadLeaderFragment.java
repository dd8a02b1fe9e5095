package com.netease.snailread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.snailread.R;
import com.netease.snailread.activity.UserMainPageActivity;
import com.netease.snailread.adapter.HotReadLeaderAdapter;
import com.netease.snailread.adapter.base.LoadMoreAdapter;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.view.ActionMenu;
import com.netease.view.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The hot read leaders: a list of users to follow, paged by the next-page key the server hands
 * back, pulled down to refresh, with the signed-in reader's latest recommend above it. Shown by
 * ReadLeaderActivity, HotReadLeaderGuideActivity and the second tab of LeadReadFragment.
 */
public class ReadLeaderFragment extends BaseFragment implements HotReadLeaderAdapter.OnActionListener {
    private View rootView;
    PullToRefreshRecyclerView refreshLayout;
    private RecyclerView recyclerView;
    LoadMoreAdapter<HotReadLeaderAdapter> adapter;
    View errorView;
    View recommendView;
    View recommendEmpty;
    private TextView recommendTitleView;

    final List<UserWrapper> users = new ArrayList<UserWrapper>();
    final Map<Integer, String> pendingFollows = new HashMap<Integer, String>();
    String nextPageKey;
    int hotRequestId = -1;
    int recommendRequestId = -1;
    boolean refreshing = false;
    boolean filterEmptyBio = false;

    private ResponseCallback dataListener = new ReadLeaderDataCallback(this);

    public static ReadLeaderFragment newInstance() {
        return new ReadLeaderFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_read_leader, container, false);
        errorView = rootView.findViewById(R.id.read_leader_error_view);
        errorView.setOnClickListener(new ReadLeaderEmptyClickListener(this));
        recommendView = rootView.findViewById(R.id.read_leader_recommend);
        recommendEmpty = rootView.findViewById(R.id.read_leader_recommend_empty);
        recommendTitleView = (TextView) rootView.findViewById(R.id.read_leader_recommend_title);

        refreshLayout = (PullToRefreshRecyclerView) rootView.findViewById(R.id.pull_to_refresh_recycle_view);
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(new ReadLeaderRefreshListener(this));
        recyclerView = refreshLayout.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        HotReadLeaderAdapter innerAdapter = new HotReadLeaderAdapter(getActivity(), R.layout.list_item_hot_read_leader);
        innerAdapter.setOnActionListener(this);
        adapter = new LoadMoreAdapter<HotReadLeaderAdapter>(getActivity(), innerAdapter);
        adapter.setOnLoadMoreListener(new ReadLeaderLoadMoreListener(this));
        recyclerView.setAdapter(adapter.getWrapperAdapter());

        DataRepository.getInstance().addListener(dataListener);
        refreshData(false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DataRepository.getInstance().removeListener(dataListener);
    }

    /** Asks for the first page again; fromPull says the pull-down view is already spinning. */
    final void refreshData(boolean fromPull) {
        refreshing = true;
        nextPageKey = null;
        adapter.resetLoadMore();
        hotRequestId = DataRepository.getInstance().requestHotLeaders();
        if (UserSession.getInstance().isLoggedIn() && UserSession.getInstance().getUserInfo() != null) {
            recommendRequestId = DataRepository.getInstance().requestUserRecommends(UserSession.getInstance().getUserInfo().getUuid());
        } else {
            recommendEmpty.setVisibility(View.VISIBLE);
            recommendView.setVisibility(View.GONE);
        }
    }

    final void loadMore() {
        if (hotRequestId != -1) {
            return;
        }
        if (TextUtils.isEmpty(nextPageKey)) {
            adapter.showNoMore();
        } else {
            adapter.showLoadingMore();
            hotRequestId = DataRepository.getInstance().requestFollowUrl(nextPageKey);
        }
    }

    final void bindRecommend(RecommendWrapper wrapper) {
        recommendTitleView.setText(wrapper.getRecommendTitle());
    }

    /** A follow state changed; fromBroadcast is set when another screen made the change. */
    final void updateFollowStatus(String userId, int followType, boolean fromBroadcast) {
        if (userId == null) {
            return;
        }
        for (UserWrapper w : users) {
            if (w.getUser() != null && userId.equals(w.getUser().getUuid())) {
                w.setFollowType(followType);
                if (!fromBroadcast) {
                    DataRepository.getInstance().postMessage(401, w);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUserClick(UserWrapper user) {
        if (user == null || user.getUser() == null) {
            return;
        }
        UserInfo me = UserSession.getInstance().getUserInfo();
        boolean isMine = me != null && me.getUuid() != null && me.getUuid().equals(user.getUser().getUuid());
        UserMainPageActivity.start(getActivity(), user.getUser(), isMine);
    }

    @Override
    public void onFollowClick(UserWrapper user) {
        if (user == null || user.getUser() == null) {
            return;
        }
        String uuid = user.getUser().getUuid();
        if (user.getFollowType() == -1) {
            ActionMenu.create(getActivity())
                    .addItem(R.string.read_leader_follow)
                    .setCancelText(R.string.user_popup_cancel)
                    .setOnItemClickListener(new ReadLeaderFollowChoiceListener(this, uuid))
                    .show()
                    .showAt(rootView);
        } else {
            List<String> ids = new ArrayList<String>();
            ids.add(uuid);
            pendingFollows.put(DataRepository.getInstance().requestUnfollow(ids), uuid);
        }
    }
}

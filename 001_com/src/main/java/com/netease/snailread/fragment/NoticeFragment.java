/*
 * Lists notices in a single-column list that is paged by a cursor. The first page and a message
 * count are requested when the fragment first becomes visible, and the load-more footer asks for
 * further pages using the after cursor. A repository listener registered in bindViews and removed
 * in onDestroyView shares the package-private fields such as listRequestId, after and notices.
 * Hiding the fragment after a load resets the push tip and posts a message to the repository.
 */
package com.netease.snailread.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.snailread.R;
import com.netease.snailread.adapter.NoticeAdapter;
import com.netease.snailread.adapter.base.LoadMoreAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.base.Notice;
import com.netease.snailread.push.PushConfig;
import com.netease.snailread.push.SchemeHelper;
import com.netease.view.PullToRefreshRecyclerView;

import java.util.LinkedList;
import java.util.List;

public class NoticeFragment extends BaseFragment implements NoticeAdapter.OnItemActionListener {
    private View rootView;
    PullToRefreshRecyclerView refreshView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private NoticeAdapter noticeAdapter = null;
    LoadMoreAdapter wrapperAdapter;

    View errorView;
    View loadingView;

    /**
     * Cursor for the next page; when it is empty or null, loadMore shows the no-more footer
     * instead of querying.
     */
    String after;

    boolean loaded = false;
    List<Notice> notices = new LinkedList<>();
    boolean loading = false;
    /**
     * -1 when no list query is in flight; loadMore starts a query only in that case, so pages are
     * never requested twice at once.
     */
    int listRequestId = -1;
    int checkNewRequestId = -1;

    private ResponseCallback dataListener = new NoticeMessageCallback(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_msg_notice, null);
        bindViews(rootView);
        // Called with true at view creation, so the first page loads even if the host never sets
        // the hint.
        setUserVisibleHint(true);
        return rootView;
    }

    private void bindViews(View root) {
        errorView = root.findViewById(R.id.load_error_view);
        errorView.setOnClickListener(new NoticeRetryClickListener(this));

        refreshView = (PullToRefreshRecyclerView)root.findViewById(R.id.pull_to_refresh_view);
        // Pull-to-refresh is off; loadingView is shown and the list hidden at first.
        refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshView.setEmptyViewLayout(R.layout.layout_message_notice_empty);
        refreshView.setEmptyViewVisible(true);
        loadingView = root.findViewById(R.id.loading);
        loadingView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.GONE);
        recyclerView = refreshView.getRecyclerView();
        // onDestroyView clears layoutManager, so a recreated view gets a new one.
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getContext(), 1);
            recyclerView.setLayoutManager(layoutManager);
        }
        noticeAdapter = new NoticeAdapter(getActivity(), R.layout.list_item_msg_notice);
        noticeAdapter.setOnActionListener(this);
        wrapperAdapter = new LoadMoreAdapter<>(getContext(), noticeAdapter);
        wrapperAdapter.setOnLoadMoreListener(new NoticeLoadMoreListener(this));
        recyclerView.setAdapter(wrapperAdapter.getWrapperAdapter());

        DataRepository.getInstance().addListener(dataListener);
    }

    /**
     * The loaded flag makes the first query and the count request run once, rather than on every
     * visibility change.
     */
    final void loadInitial() {
        if (!loaded) {
            loaded = true;
            notices.clear();
            loading = true;
            listRequestId = DataRepository.getInstance().queryNotices(-1L);
            checkNewRequestId = DataRepository.getInstance().requestMessageCount();
        }
    }

    /**
     * Acts only when no list query is in flight. An empty list restarts from the first page, also
     * requesting the count if none is pending. A non-empty list asks for the page after the
     * cursor, or shows the no-more footer when there is no cursor. Returns true only when a query
     * was started.
     */
    final boolean loadMore() {
        boolean scheduled = false;
        if (listRequestId == -1) {
            if (notices == null || notices.size() == 0) {
                listRequestId = DataRepository.getInstance().queryNotices(-1L);
                if (checkNewRequestId == -1) {
                    checkNewRequestId = DataRepository.getInstance().requestMessageCount();
                }
                scheduled = true;
            } else {
                if (!TextUtils.isEmpty(after)) {
                    listRequestId = DataRepository.getInstance().queryMoreNotices(after);
                    scheduled = true;
                } else {
                    wrapperAdapter.showNoMore();
                }
            }
        }
        return scheduled;
    }

    @Override
    public void onItemClicked(Notice notice) {
        // Only notices whose resource type is Link are opened, through SchemeHelper with the
        // notice's resource.
        if (notice != null && "Link".equals(notice.getResourceType())) {
            SchemeHelper.open(getActivity(), notice.getResource());
            EventTracker.logEvent("", new String[]{});
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving after a load resets the push tip and posts message 250 to the repository.
        if (isVisibleToUser) {
            loadInitial();
        } else if (loaded) {
            PushConfig.getInstance().resetTip();
            DataRepository.getInstance().postMessage(250, null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Goes through the hidden path, so the tip reset also runs when the view is torn down
        // after a load.
        setUserVisibleHint(false);
        layoutManager = null;
        DataRepository.getInstance().removeListener(dataListener);
    }


}

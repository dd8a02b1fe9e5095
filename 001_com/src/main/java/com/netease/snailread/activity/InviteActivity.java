/*
 * Lists users for a given book and supports paging for more. It hooks into BaseActivity2 through
 * its layout, data, view, load and callback overrides. Each request goes through the shared
 * DataRepository, and its id is kept in requestId so that a reload can cancel the one still
 * running. Further pages are requested with the inviteTarget value instead of the book id, and
 * when that value is empty the list shows its no-more state.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.netease.snailread.R;
import com.netease.snailread.activity.base.BaseActivity2;
import com.netease.snailread.adapter.CommonDividerDecoration;
import com.netease.snailread.adapter.InviteAdapter;
import com.netease.snailread.adapter.base.LoadMoreAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.view.AskQuestionDialog;
import com.netease.view.RecyclerViewWrapper;

import java.util.ArrayList;
import java.util.List;

public class InviteActivity extends BaseActivity2 {
    private String bookId;
    private RecyclerViewWrapper recyclerWrapper;

    private InviteAdapter adapter;
    LoadMoreAdapter<InviteAdapter> loadMoreAdapter;

    /**
     * Cursor for the next page; when empty, loadMore reports that no more data exists.
     */
    String inviteTarget;

    List<UserWrapper> users = new ArrayList<>();

    /**
     * -1 means no request is in flight; loadMore starts nothing while it holds a real id.
     */
    int requestId = -1;
    private ResponseCallback requestListener = new InviteDataListener(this);
    private InviteAdapter.OnActionListener actionListener = new InviteItemListener(this);

    /**
     * The book id passed here is read back in initData and sent with the first-page request.
     */
    public static void start(Context context, String bookId) {
        Intent intent = new Intent(context, InviteActivity.class);
        intent.putExtra("book_id", bookId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite;
    }

    @Override
    protected void initData() {
        bookId = getIntent().getStringExtra("book_id");
    }


    @Override
    protected void initViews() {
        setRightTextRes(R.string.activity_invite_done);
        setRightTextColor(SkinManager.getSkinResources().getSkinFilePath("new_neutralcolor"));
        updateTitle();

        recyclerWrapper = (RecyclerViewWrapper) findViewSafely(R.id.recyclerview);
        adapter = new InviteAdapter(this, R.layout.list_item_invite);
        adapter.setOnActionListener(actionListener);
        // The invite adapter is wrapped so the recycler gets the load-more wrapper adapter, not
        // the raw list adapter.
        loadMoreAdapter = new LoadMoreAdapter<>(this, adapter);
        loadMoreAdapter.setOnLoadMoreListener(new InviteLoadMoreListener(this));
        recyclerWrapper.getRecyclerView().setAdapter(loadMoreAdapter.getWrapperAdapter());
        recyclerWrapper.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        // The divider is 1dp tall and inset 15dp at the start, converted to pixels for this
        // device.
        CommonDividerDecoration itemDecoration = new CommonDividerDecoration(getResources().getColor(R.color.bg_color_ECECEC),
                JsonUtils.dp2px(this, 1.0F), true);
        itemDecoration.setStartPadding(JsonUtils.dp2px(this, 15.0F));
        recyclerWrapper.getRecyclerView().addItemDecoration(itemDecoration);

    }

    @Override
    protected void loadData() {
        loadInviteList();
    }

    @Override
    protected void onRightClick() {
        EventTracker.logEvent("", new String[0]);
        super.onRightClick();
    }

    @Override
    protected void onErrorClick() {

    }

    @Override
    protected ResponseCallback getResponseCallback() {
        return requestListener;
    }

    void loadInviteList() {
        // Cancelling first ensures a reload never races an earlier first-page or next-page
        // request.
        if (requestId != -1) {
            DataRepository.getInstance().cancelTask(requestId);
        }
        requestId = DataRepository.getInstance().requestInviteList(bookId);
    }

    final boolean loadMore() {
        boolean hasDataSource = false;
        // While a request is pending this returns false and changes no footer state.
        if (requestId == -1) {
            // Returns true only when a next-page request was actually started.
            if (!TextUtils.isEmpty(inviteTarget)) {
                loadMoreAdapter.showLoadingMore();
                requestId = DataRepository.getInstance().requestInviteListMore(inviteTarget);
                hasDataSource = true;
            } else {
                loadMoreAdapter.showNoMore();
                hasDataSource = false;
            }
        }
        return hasDataSource;
    }

    final void updateTitle() {
        // A positive tag count goes into the title, e.g. 3 gives the title-with-count string; zero
        // or less uses the plain title.
        int tagCount = AskQuestionDialog.getTagCount();
        if (tagCount > 0) {
            setTitleBarText(getString(R.string.activity_invite_title_with_count, tagCount));
        } else {
            setTitleRes(R.string.activity_invite_title);
        }
    }
}

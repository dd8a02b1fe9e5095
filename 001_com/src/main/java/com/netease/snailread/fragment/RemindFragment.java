package com.netease.snailread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.snailread.R;
import com.netease.snailread.activity.AnswerListActivity;
import com.netease.snailread.activity.BookCommentListActivity;
import com.netease.snailread.activity.BookReviewDetailActivity;
import com.netease.snailread.activity.DynamicDetailActivity;
import com.netease.snailread.activity.UserMainPageActivity;
import com.netease.snailread.adapter.RemindAdapter;
import com.netease.snailread.adapter.base.LoadMoreAdapter;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.Answer;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookReviewBookEntity;
import com.netease.snailread.entity.BookReviewContentEntity;
import com.netease.snailread.entity.BookReviewEntity;
import com.netease.snailread.entity.CommentItem;
import com.netease.snailread.entity.Question;
import com.netease.snailread.entity.RecommendWrapperHolder;
import com.netease.snailread.entity.base.ActionItem;
import com.netease.snailread.entity.base.AnswerAction;
import com.netease.snailread.entity.base.CommentAnswerAction;
import com.netease.snailread.view.ConfirmPopup;
import com.netease.view.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The reminders of one action type ("actionType" argument: likes, replies, answers; all types
 * when it is missing), newest first, paged by the cursor the server hands back. Opening the list
 * also asks for the new-reminder check, which clears the home badge.
 */
public class RemindFragment extends BaseFragment implements RemindAdapter.OnActionListener {
    private View rootView;
    PullToRefreshRecyclerView listView;
    private RecyclerView recyclerView;
    LoadMoreAdapter<RemindAdapter> adapter;
    View loadingView;
    View emptyView;

    final List<ActionItem> items = new ArrayList<ActionItem>();
    private String actionType;
    String nextCursor;
    boolean refreshing = false;
    boolean hasMore = true;
    int requestId = -1;
    int checkRequestId = -1;

    private ResponseCallback dataListener = new RemindEventListener(this);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_remind, container, false);
        if (getArguments() != null) {
            actionType = getArguments().getString("actionType");
        }
        // shown when a page fails: a tap asks again
        loadingView = rootView.findViewById(R.id.remind_refresh_view);
        loadingView.setOnClickListener(new RemindRefreshClickListener(this));
        emptyView = rootView.findViewById(R.id.remind_empty_view);
        rootView.findViewById(R.id.remind_action_view).setOnClickListener(new RemindActionClickListener(this));

        listView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.pull_to_refresh_view);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setEmptyViewLayout(R.layout.layout_message_notice_empty);
        listView.setEmptyViewVisible(true);
        recyclerView = listView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RemindAdapter remindAdapter = new RemindAdapter(getActivity(), R.layout.list_item_remind);
        remindAdapter.setOnActionListener(this);
        adapter = new LoadMoreAdapter<RemindAdapter>(getActivity(), remindAdapter);
        adapter.setOnLoadMoreListener(new RemindLoadMoreListener(this));
        recyclerView.setAdapter(adapter.getWrapperAdapter());

        DataRepository.getInstance().addListener(dataListener);
        refresh();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DataRepository.getInstance().removeListener(dataListener);
    }

    /** The first page again, and the new-reminder check. */
    final void refresh() {
        refreshing = true;
        hasMore = true;
        nextCursor = null;
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        requestId = DataRepository.getInstance().requestActionMessageList(0, actionType);
        checkRequestId = DataRepository.getInstance().requestActionMessageCount();
    }

    final void loadMore() {
        if (requestId != -1) {
            return;
        }
        if (!hasMore || TextUtils.isEmpty(nextCursor)) {
            adapter.showNoMore();
        } else {
            adapter.showLoadingMore();
            requestId = DataRepository.getInstance().requestMessageUrl(nextCursor);
        }
    }

    /** The clear button: asks before the list is emptied. */
    final void onActionClick() {
        if (items.isEmpty()) {
            return;
        }
        ConfirmPopup dialog = ConfirmPopup.createWithTitle(getActivity(), R.string.remind_clear_title, R.string.remind_clear_yes, R.string.user_popup_cancel);
        dialog.setOnItemClickedListener(new RemindDialogListener(this, dialog));
        dialog.show(rootView, -1, -2, 0);
    }

    final void confirm() {
        items.clear();
        adapter.setData(items);
        adapter.notifyDataSetChanged();
        listView.setEmptyViewVisible(true);
    }

    @Override
    public void onAction(ActionItem item, int area) {
        if (item != null && area == 1 && item.getActionUser() != null) {
            UserMainPageActivity.start(getActivity(), item.getActionUser(), false);
        } else if (item != null && area != 1) {
            openTarget(item);
        }
    }

    /** Opens what the reminder is about: its review, question (at the answer), moment, or the comments it quotes. */
    private void openTarget(ActionItem item) {
        BookReview review = item instanceof BookReviewEntity ? ((BookReviewEntity) item).getBookReview()
                : item instanceof BookReviewBookEntity ? ((BookReviewBookEntity) item).getBookReview()
                : item instanceof BookReviewContentEntity ? ((BookReviewContentEntity) item).getBookReview() : null;
        Question question = item instanceof AnswerAction ? ((AnswerAction) item).getQuestion()
                : item instanceof CommentAnswerAction ? ((CommentAnswerAction) item).getQuestion() : null;
        Answer answer = item instanceof AnswerAction ? ((AnswerAction) item).getAnswer()
                : item instanceof CommentAnswerAction ? ((CommentAnswerAction) item).getAnswer() : null;
        if (review != null) {
            BookReviewDetailActivity.launch(getActivity(), review.getBookReviewId());
        } else if (question != null && answer != null) {
            AnswerListActivity.launchWithStickAnswer(getActivity(), question.getQuestionId(), answer.getAnswerId());
        } else if (question != null) {
            AnswerListActivity.launch(getActivity(), question.getQuestionId());
        } else if (item instanceof RecommendWrapperHolder && ((RecommendWrapperHolder) item).getRecommendWrapper() != null) {
            DynamicDetailActivity.start(getActivity(), ((RecommendWrapperHolder) item).getRecommendWrapper(), false);
        } else if (item instanceof CommentItem && ((CommentItem) item).getComment() != null) {
            BookCommentListActivity.startWithComment(getActivity(), ((CommentItem) item).getComment());
        }
    }
}

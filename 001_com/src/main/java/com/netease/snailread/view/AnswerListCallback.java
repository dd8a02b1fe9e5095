/*
 * Receives the answer count and answer list responses for BookDeskDynamicView and writes the
 * results back into its fields and views. Each handler acts only when the response's requestId
 * equals the id the owner has pending, then sets that id to -1, so late or repeated responses are
 * dropped and -1 means nothing is in flight.
 */
package com.netease.snailread.view;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.AnswerWrapper;
import com.netease.snailread.util.ToastUtils;

import java.util.List;

class AnswerListCallback extends ResponseCallback {
    final BookDeskDynamicView owner;

    AnswerListCallback(BookDeskDynamicView view) {
        owner = view;
    }

    @Override
    public void onGetAnswerCountSucess(int requestId, int count) {
        if (owner.answerCountRequestId == requestId) {
            owner.answerCountRequestId = -1;
            // The fetched count becomes the owner's userLimit, and the answers are reloaded with
            // it.
            owner.userLimit = count;
            owner.readTimestamp = System.currentTimeMillis();
            owner.reloadAnswers();
        }
    }

    @Override
    public void onGetAnswerCountError(int requestId, int errorCode, String message) {
        if (owner.answerCountRequestId == requestId) {
            owner.answerCountRequestId = -1;
        }
    }

    @Override
    public void onGetBookAnswerListSucess(int requestId, List<AnswerWrapper> answerList, String nextCursor, int total, boolean refresh) {
        if (requestId == owner.answersRequestId) {
            owner.answersRequestId = -1;
            // A response with refresh false replaces the list: the old answers are cleared, the
            // empty layout or the order control is shown depending on whether this page has items,
            // and the total count is updated; with refresh true the page is only appended.
            if (!refresh) {
                if (answerList.size() > 0) {
                    owner.emptyLayout.setVisibility(View.GONE);
                    owner.orderView.setVisibility(View.VISIBLE);
                } else {
                    owner.emptyLayout.setVisibility(View.VISIBLE);
                    owner.orderView.setVisibility(View.GONE);
                }
                owner.answers.clear();
                owner.readTimestamp = System.currentTimeMillis();
                owner.answerCount = total;
                owner.updateAnswerCount(owner.answerCount);
            }
            if (answerList != null) {
                owner.answers.addAll(answerList);
                owner.adapter.setData(owner.answers);
            }
            owner.adapter.hideLoadingMore();
            // The cursor from this page is kept on the owner for the following request.
            owner.nextCursor = nextCursor;

            owner.reloadLayout.setVisibility(View.GONE);
            owner.loadingLayout.setVisibility(View.GONE);

            owner.publishBookSummary();
        }
    }

    @Override
    public void onGetBookAnswerListError(int requestId, int errorCode, String message, boolean refresh) {
        if (requestId == owner.answersRequestId) {
            owner.answersRequestId = -1;
            owner.adapter.setLoadFailed();
            if (owner.getVisibility() == View.VISIBLE) {
                ToastUtils.show(owner.context, R.string.load_failed_none_network);
            }
            // The reload prompt appears only when nothing is listed, so a failed later page keeps
            // the answers already loaded on screen.
            if (owner.answers != null && owner.answers.size() == 0) {
                owner.reloadLayout.setVisibility(View.VISIBLE);
            }
            owner.loadingLayout.setVisibility(View.GONE);
        }
    }
}

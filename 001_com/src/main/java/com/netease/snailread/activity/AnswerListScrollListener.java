/*
 * Watches the answer list's scrolling and pushes the results back into AnswerListActivity. On each
 * scroll it refreshes the title and switches the title bar text depending on whether the first
 * item is still at the top. It also tints the right-hand text and lets the activity adjust its
 * footer, which is done on scroll-state changes too. It writes the activity's hasScrolledToSaved
 * flag directly, so that field is state shared by both classes.
 */
package com.netease.snailread.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.netease.snailread.R;
import com.netease.snailread.skin.SkinManager;

class AnswerListScrollListener extends RecyclerView.OnScrollListener {
    final AnswerListActivity answerListActivity;

    AnswerListScrollListener(AnswerListActivity answerListActivity) {
        this.answerListActivity = answerListActivity;
    }

    @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Assumes the list uses a LinearLayoutManager; any other manager type would throw
        // ClassCastException at this cast.
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        answerListActivity.adjustFooterForScroll(lm);
    }

    @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        answerListActivity.updateTitle();

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        // First visible position 0 means the list is at its top, so the flag is cleared and the
        // title text emptied; any later position, for example 3, sets the flag and shows the
        // right-hand title string.
        if (firstPosition != 0) {
            answerListActivity.hasScrolledToSaved = true;
            answerListActivity.setTitleRes(R.string.activity_answer_title_right);
        } else {
            answerListActivity.hasScrolledToSaved = false;
            answerListActivity.setTitleBarText("");
        }

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int pos = lm.findFirstVisibleItemPosition();
            // The neutral skin colour is applied to the right text whenever the first visible
            // position differs from the answer count.
            if (pos != answerListActivity.answers.size()) {
                answerListActivity.setRightTextColor(SkinManager.getSkinResources().getColor("new_neutralcolor"));
            }
            answerListActivity.adjustFooterForScroll(lm);
        }
    }
}

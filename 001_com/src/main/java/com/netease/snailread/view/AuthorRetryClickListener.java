/*
 * Retries the author's first book page after a failed load: it marks the load as initial again,
 * records the new request id and shows the loading view.
 */
package com.netease.snailread.view;

import android.view.View;

import com.netease.snailread.callback.DataRepository;

class AuthorRetryClickListener implements View.OnClickListener {
    final AuthorInfoDialog owner;

    AuthorRetryClickListener(AuthorInfoDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.initialLoad = true;
        owner.requestId = DataRepository.getInstance().requestAuthorBooks(owner.author.authorId);
        owner.loadingView.setVisibility(View.VISIBLE);
    }
}

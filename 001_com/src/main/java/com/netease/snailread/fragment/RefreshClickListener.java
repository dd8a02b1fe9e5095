/*
 * Passes every click on the attached view to the fragment's onContentClick, ignoring the view
 * itself.
 */
package com.netease.snailread.fragment;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final BookListCoverFragment fragment;

    RefreshClickListener(BookListCoverFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onContentClick();
    }
}

/*
 * Handles retry clicks on the moments screen by restarting the load from page 1.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.R;

class BookMomentsClickListener implements View.OnClickListener {

    final BookMomentsFragment fragment;

    BookMomentsClickListener(BookMomentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retry:
            case R.id.linerarlayout_retry:
                fragment.page = 1;
                // Clearing moments makes BookMomentsDataCallback treat the next response as a
                // first page, so it replaces the list rather than appending to it.
                fragment.moments = null;
                fragment.loadMoments();
                break;
        }
    }

}

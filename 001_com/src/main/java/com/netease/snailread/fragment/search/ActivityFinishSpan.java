/*
 * A clickable text span that, on tap, calls ImManager.startNewSession with the host fragment's
 * activity and then finishes that same activity.
 */
package com.netease.snailread.fragment.search;

import android.text.style.ClickableSpan;
import android.view.View;

import com.netease.snailread.im.ImManager;

class ActivityFinishSpan extends ClickableSpan {
    final SearchResultBookFragment fragment;

    ActivityFinishSpan(SearchResultBookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        ImManager.startNewSession(fragment.getActivity());
        fragment.getActivity().finish();
    }
}

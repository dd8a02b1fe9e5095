/*
 * Reacts to a comment's text being expanded or collapsed. It logs an analytics event and passes
 * the change to the adapter's expandStateListener, if one is set. It then sets the expandable
 * view's height back to WRAP_CONTENT and requests a layout, so the row measures to fit the text in
 * its new state. The start and end callbacks are empty.
 */
package com.netease.snailread.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.snailread.analytics.EventTracker;
import com.netease.view.ExpandableTextView;

class ExpandTextViewListener implements ExpandableTextView.ExpandStateListener {

    final CommentAdapter commentAdapter;

    final ExpandableTextView expandView;

    ExpandTextViewListener(CommentAdapter instance, ExpandableTextView view){
        commentAdapter = instance;
        expandView = view;
    }

    @Override
    public void onExpandStart(TextView textView, boolean expand) {

    }

    @Override
    public void onExpandEnd(TextView textView, boolean expand) {

    }

    @Override
    public void onExpandStateChanged(TextView textView, boolean isExpanded) {
        EventTracker.logEvent("", new String[0]);
        if (commentAdapter.expandStateListener != null) {
            commentAdapter.expandStateListener.onExpandStateChanged(textView, isExpanded);
        }
        expandView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        expandView.requestLayout();
    }
}

/*
 * When a reply's text expands or collapses, sets the holder's content view height back to
 * WRAP_CONTENT and requests a layout so the row resizes to its new text. The start and end
 * callbacks do nothing.
 */
package com.netease.snailread.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.view.ExpandableTextView;

class CommentReplyExpandStateListener implements ExpandableTextView.ExpandStateListener {

    final CommentReplyAdapter.ReplyViewHolder holder;

    CommentReplyExpandStateListener(CommentReplyAdapter.ReplyViewHolder instance){
        holder = instance;

    }

    @Override
    public void onExpandStart(TextView textView, boolean expand) {

    }

    @Override
    public void onExpandEnd(TextView textView, boolean expand) {

    }

    @Override
    public void onExpandStateChanged(TextView textView, boolean isExpanded) {
        holder.contentView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        holder.contentView.requestLayout();
    }
}

/*
 * Turns a single tap seen by a GestureDetector into a call to the link movement's onClick, using
 * the text view and spannable it holds, and returns that result.
 */
package com.netease.snailread.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;

class CommentReplyGestureListener extends GestureDetector.SimpleOnGestureListener {

    final CommentReplyAdapter.ReplyLinkMovement clickListener;

    CommentReplyGestureListener(CommentReplyAdapter.ReplyLinkMovement movement){
        super();
        clickListener = movement;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return clickListener.onClick(clickListener.textView, clickListener.spannable, event);
    }
}

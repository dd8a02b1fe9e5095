/*
 * LinearLayoutManager subclass for the answer list, using the default vertical layout. It keeps a
 * reference to the activity, and its canScrollHorizontally override returns the inherited result
 * unchanged.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

class NonHorizontalScrollLayoutManager extends LinearLayoutManager {
    final /* synthetic */ AnswerListActivity activity;

    NonHorizontalScrollLayoutManager(AnswerListActivity answerListActivity, Context context) {
        super(context);
        this.activity = answerListActivity;
    }

    @Override
    public boolean canScrollHorizontally() {
        return super.canScrollHorizontally();
    }
}

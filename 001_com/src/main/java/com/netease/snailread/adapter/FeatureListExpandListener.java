/*
 * Resizes the feature list header when its expandable text changes state. The holder's expandable
 * view height is set back to WRAP_CONTENT and a layout pass is requested, so the view measures to
 * fit the text again. The stored adapter and the start and end callbacks are not used.
 */
package com.netease.snailread.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.view.ExpandableTextView;

class FeatureListExpandListener implements ExpandableTextView.ExpandStateListener {

    final FeatureListAdapter.HeadHolder holder;

    final FeatureListAdapter adapter;

    FeatureListExpandListener(FeatureListAdapter.HeadHolder parentHolder,FeatureListAdapter parentAdapter ){
        holder = parentHolder;
        adapter = parentAdapter;
    }

    @Override
    public void onExpandStart(TextView textView, boolean expand) {

    }

    @Override
    public void onExpandEnd(TextView textView, boolean expand) {

    }

    @Override
    public void onExpandStateChanged(TextView textView, boolean isExpanded) {
        holder.expandableView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        holder.expandableView.requestLayout();

    }
}

/*
 * Relays measurement and toggle events from the introduction's ExpandableTextView to the adapter's
 * contentLengthListener. Short text that is reported as expanded hides the expand/collapse
 * control, reports a collapsed state of true and zeroes the divider's top margin. Long text
 * reports false, and each toggle reports the new expanded flag.
 */
package com.netease.snailread.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.view.ExpandableTextView;

class BookParticularExpandListener implements ExpandableTextView.OnExpandStateListener {

    final BookParticularAdapter.IntroductionHolder holder;
    final BookParticularAdapter adapter;

    BookParticularExpandListener(BookParticularAdapter.IntroductionHolder holder, BookParticularAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onShortTextMeasured(TextView textView, boolean expanded) {
        // Short text that is not expanded changes nothing here.
        if (expanded) {
            holder.expandCollapse.setVisibility(View.GONE);
            if (holder.adapter.contentLengthListener != null) {
                holder.adapter.contentLengthListener.onCollapseStateChanged(true);
            }
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.divider.getLayoutParams();
            // The margin is changed on the existing params object in place, with no
            // setLayoutParams call afterwards.
            params.topMargin = 0;
        }
    }

    @Override
    public void onLongTextMeasured(TextView textView, boolean expanded) {
        if (holder.adapter.contentLengthListener != null) {
            holder.adapter.contentLengthListener.onCollapseStateChanged(false);
        }
    }

    @Override
    public void onExpandToggled(TextView textView, boolean expanded) {
        if (holder.adapter.contentLengthListener != null) {
            holder.adapter.contentLengthListener.onExpandStateChanged(expanded);
        }
    }
}

/*
 * Copies the expand state an AutoWrapLayout reports into its owning TagGroup, which isExpanded
 * then returns.
 */
package com.netease.snailread.book.group;

import com.netease.snailread.view.AutoWrapLayout;

class ExpandListener implements AutoWrapLayout.OnExtendStateChangedListener {
    final TagGroup owner;

    ExpandListener(TagGroup group) {
        this.owner = group;
    }

    @Override
    public void onExpandStateChanged(boolean expand) {
        this.owner.expanded = expand;
    }
}

/*
 * Notifies a share template adapter's listener of the clicked style's layout position and moves
 * the selection there if it differs.
 */
package com.netease.snailread.adapter;

import android.view.View;

class ShareTemplateClickListener implements View.OnClickListener {

    final ShareTemplateAdapter adapter;
    final ShareTemplateAdapter.StyleViewHolder holder;
    ShareTemplateClickListener(ShareTemplateAdapter adapter, ShareTemplateAdapter.StyleViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        final int position = holder.getLayoutPosition();
        if (adapter.listener != null) {
            adapter.listener.onStyleSelected(position);
        }
        // selectItem runs only when the position changes, while the listener is told on every
        // click, including a repeat click on the selected style.
        if (position != adapter.selectedPosition) {
            adapter.selectItem(position);
        }
    }
}

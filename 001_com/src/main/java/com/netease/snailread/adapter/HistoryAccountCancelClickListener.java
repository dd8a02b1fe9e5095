/*
 * Passes a cancel-icon click to the adapter's cancelListener, with the row position fixed when the
 * row was bound.
 */
package com.netease.snailread.adapter;

import android.view.View;

class HistoryAccountCancelClickListener implements View.OnClickListener {

    final HistoryAccountAdapter adapter;

    final int position;

    HistoryAccountCancelClickListener(HistoryAccountAdapter parentAdapter, int index){
        adapter = parentAdapter;
        position = index;
    }

    @Override
    public void onClick(View v) {
        adapter.cancelListener.onAccountCancel(position);
    }
}

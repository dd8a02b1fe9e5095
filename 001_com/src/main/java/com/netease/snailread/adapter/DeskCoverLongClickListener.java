/*
 * Consumes every long click on a desk cover by returning true, and does nothing else.
 */
package com.netease.snailread.adapter;

import android.view.View;

class DeskCoverLongClickListener implements View.OnLongClickListener {

    final DeskCoverPagerAdapter adapter;

    DeskCoverLongClickListener(DeskCoverPagerAdapter instance){
        adapter = instance;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}

/*
 * Consumes every touch event on a desk cover and treats the finger lifting as a click. On
 * ACTION_UP it calls the adapter's coverClickListener, if set, with the fixed values -1 and 1.
 * Returning true on ACTION_DOWN is what lets the view receive that later UP.
 */
package com.netease.snailread.adapter;

import android.view.MotionEvent;
import android.view.View;

class DeskCoverTouchListener implements View.OnTouchListener {

    final DeskCoverPagerAdapter adapter;

    DeskCoverTouchListener(DeskCoverPagerAdapter instance){
        adapter = instance;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                if (adapter.coverClickListener != null) {
                    adapter.coverClickListener.onClick(v, -1, 1);
                }
                break;
        }
        return true;
    }
}

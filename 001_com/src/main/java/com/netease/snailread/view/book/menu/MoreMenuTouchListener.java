/*
 * Consumes move events on the more menu so the view's own touch handling never sees them; every
 * other action passes through.
 */
package com.netease.snailread.view.book.menu;

import android.view.MotionEvent;
import android.view.View;

class MoreMenuTouchListener implements View.OnTouchListener{
    final BookMoreMenu menu;
    
    MoreMenuTouchListener(BookMoreMenu menu){
        this.menu = menu;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return MotionEvent.ACTION_MOVE == event.getAction();
    }
}

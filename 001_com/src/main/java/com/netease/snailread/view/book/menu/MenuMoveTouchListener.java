/*
 * Consumes move events by returning true only for ACTION_MOVE, so taps and other events pass on;
 * the stored menu is never read.
 */
package com.netease.snailread.view.book.menu;

import android.view.MotionEvent;
import android.view.View;

class MenuMoveTouchListener implements View.OnTouchListener {

    final BookMainMenu menu;

    MenuMoveTouchListener(BookMainMenu menu){
        this.menu = menu;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //consume move events
        return MotionEvent.ACTION_MOVE == event.getAction();
    }
}

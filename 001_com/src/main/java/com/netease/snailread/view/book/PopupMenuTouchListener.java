/*
 * Watches touches on the book popup menu. Every event refreshes the menu's arrow visibility, and a
 * finger lift also logs an analytics event.
 */
package com.netease.snailread.view.book;

import android.view.MotionEvent;
import android.view.View;

import com.netease.snailread.analytics.EventTracker;

class PopupMenuTouchListener implements View.OnTouchListener {
    final BookPopupMenuView menuView;

    PopupMenuTouchListener(BookPopupMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            EventTracker.logEvent("", new String[0]);
        }
        menuView.updateArrowVisibility();
        // Returning false leaves the event unconsumed, so the touched view still handles it as
        // usual, for example by scrolling.
        return false;
    }
}

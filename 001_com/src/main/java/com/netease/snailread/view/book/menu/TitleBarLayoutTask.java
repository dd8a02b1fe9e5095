/*
 * Lays out the main menu's top bar below the status bar at the title bar height, and moves the
 * add-to-desk view down by the same status bar height.
 */
package com.netease.snailread.view.book.menu;

import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;

import com.netease.snailread.R;
import com.netease.snailread.book.var.ReaderSettings;

class TitleBarLayoutTask implements Runnable{
    final BookMainMenu menu;
    
    TitleBarLayoutTask(BookMainMenu menu){
        this.menu = menu;
    }
    
    @Override
    public void run() {
        int topBarHeight = menu.getContext().getResources().getDimensionPixelSize(R.dimen.book_title_bar_height);
        // The top bar gets fresh params, so any earlier margin is replaced rather than added to.
        LayoutParams barParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBarHeight);
        // shift the top bar and the add-to-desk view down by the status bar height
        int height = ReaderSettings.getStatusBarHeight(menu.getContext());
        barParams.topMargin = height;
        menu.topBar.setLayoutParams(barParams);
        LayoutParams addToDeskParams = (LayoutParams)menu.addToDeskView.getLayoutParams();
        // Unlike the top bar's margin, this one is added to its current value; for example, a
        // margin of 20 with a 24-pixel status bar becomes 44.
        addToDeskParams.topMargin += height;
        menu.addToDeskView.setLayoutParams(addToDeskParams);
    }
}

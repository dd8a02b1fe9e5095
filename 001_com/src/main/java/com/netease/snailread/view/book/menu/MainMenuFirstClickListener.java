/*
 * Forwards a click to the main menu's listener as onProgressClick, and does nothing while no
 * listener is set.
 */
package com.netease.snailread.view.book.menu;

import android.view.View;

/**
 * 第一菜单项点击
 *
 */
class MainMenuFirstClickListener implements View.OnClickListener{

    final BookMainMenu menu;

    MainMenuFirstClickListener(BookMainMenu m){
        this.menu = m;
    }

    @Override
    public void onClick(View v) {

        if (this.menu.mainMenuListener != null) {
            this.menu.mainMenuListener.onProgressClick();
        }
    }
}

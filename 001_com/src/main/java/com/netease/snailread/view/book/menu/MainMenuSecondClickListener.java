/*
 * Forwards a click to the main menu's listener as onSettingClick, and does nothing while no
 * listener is set.
 */
package com.netease.snailread.view.book.menu;

import android.view.View;

/**
 * 第二菜单项点击
 *
 */
class MainMenuSecondClickListener implements View.OnClickListener{

    final BookMainMenu menu;

    MainMenuSecondClickListener(BookMainMenu m){
        this.menu = m;
    }

    @Override
    public void onClick(View v) {

        if (this.menu.mainMenuListener != null) {
            this.menu.mainMenuListener.onSettingClick();
        }
    }
}

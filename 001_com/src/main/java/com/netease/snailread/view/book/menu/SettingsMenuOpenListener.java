/*
 * Links the settings panel's change-font request to BookMainMenu: it logs an event, then shows the
 * font menu.
 */
package com.netease.snailread.view.book.menu;

import com.netease.snailread.analytics.EventTracker;

/**
 * 打开字体管理菜单
 *
 */
class SettingsMenuOpenListener implements BookSettingMenu.OnSubMenuOpenListener{

    final BookMainMenu menu;

    SettingsMenuOpenListener(BookMainMenu m){
        this.menu = m;
    }

    @Override
    public void onSubMenuOpen() {
        EventTracker.logEvent("", new String[]{});
        this.menu.showFontMenu();
    }
}

/*
 * Translates a choice in one of the settings menu's image radio groups into a number or boolean
 * for the setting listener. The group is found by identity against the menu's fields, and any
 * other group is ignored.
 */
package com.netease.snailread.view.book.menu;

import com.netease.snailread.R;
import com.netease.snailread.view.book.ImageRadioGroup;

class SettingRadioGroupListener implements ImageRadioGroup.OnCheckedChangeListener{
    final BookSettingMenu menu;
    
    SettingRadioGroupListener(BookSettingMenu menu){
        this.menu = menu;
    }
    
    @Override
    public void onCheckedChanged(ImageRadioGroup tabBarView, int checkedId) {
        if (tabBarView == menu.pageTurnAnimGroup) {
            // Page-turn animation codes: slide is 2, simulation 3 and none 0; any other checked id
            // keeps the default 1.
            int direction = 1;
            switch(checkedId){
            case R.id.book_page_turn_slide:
                direction = 2;
                break;
            case R.id.book_page_turn_simulation:
                direction = 3;
                break;
            case R.id.book_page_turn_none:
                direction = 0;
                break;
            }
            if (menu.settingListener != null) {
                menu.settingListener.onPageAnimationChanged(direction);
            }
        } else if (tabBarView == menu.textIndentGroup) {
            if (menu.settingListener != null) {
                menu.settingListener.onTextIndentChanged(checkedId == R.id.book_text_indent_on);
            }
        } else if (tabBarView == menu.turnPageGroup) {
            if (menu.settingListener != null) {
                // The vertical choice is sent as 1 and any other choice as 0.
                menu.settingListener.onFlipDirectionChanged(checkedId == R.id.book_turnpage_vertical ? 1 : 0);
            }
        } else if (tabBarView == menu.lineSpaceGroup) {
            if (menu.settingListener != null) {
                // The index defaults to 1, so only cb_linespace_0 and cb_linespace_2 change it;
                // for example, cb_linespace_2 sends 2.
                int lineSpaceIndex = 1;
                switch (checkedId) {
                case R.id.cb_linespace_0:
                    lineSpaceIndex = 0;
                    break;
                case R.id.cb_linespace_2:
                    lineSpaceIndex = 2;
                    break;
                }
                menu.settingListener.onLineSpaceChanged(lineSpaceIndex);
            }
        }
    }
}

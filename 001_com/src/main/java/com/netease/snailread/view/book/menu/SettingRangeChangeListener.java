/*
 * Passes the font size slider's new start and end positions straight to the settings menu's
 * listener, if one is set.
 */
package com.netease.snailread.view.book.menu;

import com.netease.view.RangeSliderView;

class SettingRangeChangeListener implements RangeSliderView.OnRangeChangeListener{
    final BookSettingMenu menu;
    
    SettingRangeChangeListener(BookSettingMenu menu){
        this.menu = menu;
    }
    
    @Override
    public void onRangeChanged(int start, int end) {
        if (menu.settingListener != null) {
            menu.settingListener.onFontSizeChanged(start, end);
        }
    }
}

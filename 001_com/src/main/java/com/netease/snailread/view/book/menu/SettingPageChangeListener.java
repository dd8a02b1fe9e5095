/*
 * Keeps the two page-indicator dots of the settings pager in step with the selected page by
 * rebinding each dot's skin image and refreshing it.
 */
package com.netease.snailread.view.book.menu;

import android.support.v4.view.ViewPager;

import com.netease.snailread.skin.SkinManager;

class SettingPageChangeListener implements ViewPager.OnPageChangeListener{
    final BookSettingMenu menu;
    
    SettingPageChangeListener(BookSettingMenu menu){
        this.menu = menu;
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }
    
    @Override
    public void onPageSelected(int position) {
        // Page 0 marks selectedDot as selected and page 1 marks unselectedDot; any other position
        // leaves both unselected. Nothing happens until both dots exist.
        if ((menu.selectedDot != null) && (menu.unselectedDot != null)) {
            SkinManager.getInstance().bindAppSkinView(menu.selectedDot, "src", (position == 0) ? "dots_selected" : "dots_unselected");
            SkinManager.getInstance().bindAppSkinView(menu.unselectedDot, "src", (position == 1) ? "dots_selected" : "dots_unselected");
            SkinManager.getInstance().refreshView(menu.selectedDot);
            SkinManager.getInstance().refreshView(menu.unselectedDot);
        }
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

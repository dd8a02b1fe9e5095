/*
 * Refreshes the main menu's bottom list whenever a skin is applied, so its rows redraw with the
 * new skin; the default-skin flag is not used.
 */
package com.netease.snailread.view.book.menu;

import com.netease.snailread.skin.callback.SkinApplyListener;

class BookMainMenuDataNotifier implements SkinApplyListener{
    final BookMainMenu menu;
    
    BookMainMenuDataNotifier(BookMainMenu menu){
        this.menu = menu;
    }
    
    @Override
    public void onApplied(boolean useDefaultSkin){
        if (menu.bottomAdapter != null) {
            menu.bottomAdapter.notifyDataSetChanged();
        }
    }
}

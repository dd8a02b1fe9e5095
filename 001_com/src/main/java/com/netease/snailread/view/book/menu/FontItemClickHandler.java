/*
 * Turns a tap on a font row into either a select or a download request for the menu's listener;
 * without a listener nothing happens.
 */
package com.netease.snailread.view.book.menu;

import com.netease.snailread.adapter.FontManageMenuAdapter;
import com.netease.snailread.font.FontInfo;

class FontItemClickHandler implements FontManageMenuAdapter.OnActionListener{
    final FontManageMenu menu;
    
    FontItemClickHandler(FontManageMenu menu){
        this.menu = menu;
    }
    
    @Override
    public void onFontSelected(FontInfo fontInfo) {
        // A downloaded font is selected only in state 0; a font not yet downloaded starts a
        // download unless its state is 2.
        if (fontInfo.isDownloaded()) {
            if (fontInfo.getState() == 0 && menu.listener != null) {
                menu.listener.onFontSelected(fontInfo);
            }
        } else if (fontInfo.getState() != 2 && menu.listener != null) {
            menu.listener.onFontDownload(fontInfo);
        }
    }
}

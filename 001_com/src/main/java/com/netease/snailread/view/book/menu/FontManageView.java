/*
 * Contract for the font list view: fill the list, update one font's state or selection by id, and
 * register the action listener.
 */
package com.netease.snailread.view.book.menu;

import java.util.List;

import com.netease.snailread.font.FontInfo;

public interface FontManageView {
    public void updateFontStatus(long fontId, int fontState);
    public void setFontSelected(long fontId, boolean isUsing);
    public void setFontList(List<FontInfo> fontInfoList);
    public void setOnFontManageListener(FontManageMenu.OnFontManageListener listener);
}

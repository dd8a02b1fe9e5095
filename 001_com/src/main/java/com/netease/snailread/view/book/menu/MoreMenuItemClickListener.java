/*
 * Maps a tap on a more-menu row, by its position, to a call on the menu's listener. Rows 0 to 2
 * become share targets numbered 1 to 3, row 3 toggles the bookmark or dismisses the menu, row 4
 * reports and row 5 deletes. Nothing happens at all while the menu has no share adapter, and other
 * positions are ignored.
 */
package com.netease.snailread.view.book.menu;

import android.view.View;
import android.widget.AdapterView;

class MoreMenuItemClickListener implements AdapterView.OnItemClickListener{
    final BookMoreMenu menu;
    
    MoreMenuItemClickListener(BookMoreMenu menu){
        this.menu = menu;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (menu.shareAdapter != null) {
            // the first three items are share targets, passed on by number
            int platform = -1;
            switch (position) {
            case 0:
                platform = 1;
                break;
            case 1:
                platform = 2;
                break;
            case 2:
                platform = 3;
                break;
            case 3:
                if (menu.menuMoreListener != null) {
                    // With a bookmark present, row 3 toggles it; without one it only dismisses the
                    // menu.
                    if (menu.bookMark) {
                        menu.menuMoreListener.onBookmarkToggle();
                    } else {
                        menu.menuMoreListener.onMenuDismiss();
                    }
                }
                break;
            case 4:
                if (menu.menuMoreListener != null) {
                    menu.menuMoreListener.onReportClick();
                }
                break;
            case 5:
                if (menu.menuMoreListener != null) {
                    menu.menuMoreListener.onDeleteClick();
                }
                break;
            default:
            }
            // Only the share rows set a platform above zero, so other positions never reach the
            // share callback; for example, position 1 gives platform 2.
            if (platform > 0 && menu.menuMoreListener != null) {
                menu.menuMoreListener.onShareTargetSelected(platform);
            }
        }
    }
}

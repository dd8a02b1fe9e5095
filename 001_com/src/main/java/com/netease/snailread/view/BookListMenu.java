/*
 * Shows a bottom popup menu listing book-list items. The BookListNavigationMenu is created on the
 * first show and reused afterwards. The same instance also handles the close button's clicks,
 * which dismiss the menu.
 */
package com.netease.snailread.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.netease.snailread.R;
import com.netease.snailread.entity.BLIWrapper;
import com.netease.snailread.util.DeviceUtil;

import java.util.List;

public class BookListMenu implements View.OnClickListener {

    private PopupMenu menu;

    private Context context;

    /**
     * Package-private and read by BookListNavigationMenu to build its adapter. The list reference
     * is shared with the caller.
     */
    List<BLIWrapper> items;

    public BookListMenu(Context context, List<BLIWrapper> items) {
        this.context = context;
        this.items = items;
    }

    private void createMenu() {
        if (menu == null) {
            menu = new BookListNavigationMenu(this, context,
                    R.layout.view_book_list_menu_navigation, Gravity.BOTTOM);
        }
    }

    public void show(View anchor) {
        if (menu == null) {
            createMenu();
        }
        // The height is 80% of the second screen-size entry; for example, 2000 pixels gives 1600.
        int h = (int) (DeviceUtil.getScreenSize(context)[1] * 0.8f);
        menu.show(anchor, ViewGroup.LayoutParams.MATCH_PARENT, h, 0);
    }

    public void dismiss() {
        if (menu != null) {
            menu.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                if (menu != null) {
                    menu.dismiss();
                }
                break;
        }

    }
}

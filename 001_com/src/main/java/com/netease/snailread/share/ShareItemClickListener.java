/*
 * Links a tap on a share menu entry to the share itself. The entry's id is used as the share type,
 * and the stored link, text, icon URL and listener are passed on to shareWithImageUrl.
 */
package com.netease.snailread.share;

import android.content.Context;

import com.netease.snailread.view.book.ShareMenuPopupWindow;
import com.netease.wm.sharekit.ShareListener;

final class ShareItemClickListener implements ShareMenuPopupWindow.OnItemClickedListener {

    final Context context;
    final String url;
    final String title;
    final String description;
    final String icon;
    final ShareListener callback;
    final ShareMenuPopupWindow popup;

    ShareItemClickListener(Context context, String url, String title, String description, String icon, ShareListener callback, ShareMenuPopupWindow popup) {
        this.context = context;
        this.url = url;
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.callback = callback;
        this.popup = popup;
    }

    @Override
    public void onItemClicked(int id) {
        ShareHelper.shareWithImageUrl(context, id, url, title, description, icon, callback);
        // The menu closes even when the share stopped early at a WeChat availability toast.
        popup.dismiss();
    }
}

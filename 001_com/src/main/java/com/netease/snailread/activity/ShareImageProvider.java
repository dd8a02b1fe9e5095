/*
 * Supplies SettingsActivity's share popup with fixed content keyed by share type: a bundled
 * bitmap, a description, a link string and a constant title. Type 3 gets the app icon and a Weibo
 * string built around the site address. Every other type gets the share logo.
 */
package com.netease.snailread.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.snailread.R;
import com.netease.snailread.view.SharePopupController;

class ShareImageProvider implements SharePopupController.ShareContentProvider {
    final SettingsActivity activity;
    
    @Override
	public Object getImage(final int type) {
        return loadShareBitmap(type);
    }
    
    @Override
	public String getDescription(final int type) {
        return activity.getString(R.string.share_to_friend_wx_title);
    }
    
    @Override
	public String getLink(final int type) {
        // Type 1 returns the WeChat summary string, and type 2 returns null. Type 3 formats the
        // Weibo string with the site address, and any other type returns an empty string.
        switch (type) {
            case 1:
                return activity.getString(R.string.share_to_friend_wx_summary);
            case 2:
                return null;
            case 3:
                return activity.getString(R.string.share_to_friend_wb_sina, "https://du.163.com");
            default:
                return "";
        }
    }
    
    @Override
	public String getTitle(final int type) {
        return "https://du.163.com";
    }
    
    /**
     * Decodes a new bitmap from resources on every call; nothing is cached between calls.
     */
    public Bitmap loadShareBitmap(final int type) {
        int resId;
        if (type == 3) {
            resId = R.mipmap.app_icon;
        }
        else {
            resId = R.drawable.share_logo;
        }
        return BitmapFactory.decodeResource(activity.getResources(), resId);
    }
    
    ShareImageProvider(final SettingsActivity activity) {
        super();
        this.activity = activity;
    }
}

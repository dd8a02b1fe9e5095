/*
 * Popup with two options, boy and girl, whose clicks go to the basic-information activity's
 * clickListener; in BasicInfoClickListener both ids set sexText and the popup is dismissed. It
 * sets no labels of its own and uses the same animation as the other popups.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.view.PopupMenu;

class SexPopupWindow extends PopupMenu {
    final UserBasicInformationActivity activity;

    SexPopupWindow(UserBasicInformationActivity activity, Context context, int width, int height) {
        super(context, width, height);
        this.activity = activity;
    }

    @Override
    protected void onContentInflated(View contentLayout) {
        // runs inside the super constructor, before the field is set: the activity is the context
        UserBasicInformationActivity activity = (UserBasicInformationActivity) context;
        contentLayout.findViewById(R.id.ppw_sex_boy).setOnClickListener(activity.clickListener);
        contentLayout.findViewById(R.id.ppw_sex_girl).setOnClickListener(activity.clickListener);
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.AnimationPopup;
    }
}

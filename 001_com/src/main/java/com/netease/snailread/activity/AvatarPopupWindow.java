/*
 * Three-option popup menu for the basic-information screen. All three option views send their
 * clicks to the activity's clickListener, and the three labels are set to the take-picture, choose
 * and cancel strings. The ids wired here, ppw_three_one to ppw_three_three, are the ones
 * BasicInfoClickListener switches on.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.view.PopupMenu;

class AvatarPopupWindow extends PopupMenu {
    final UserBasicInformationActivity activity;

    AvatarPopupWindow(UserBasicInformationActivity activity, Context context, int width, int height) {
        super(context, width, height);
        this.activity = activity;
    }

    @Override
    protected void onContentInflated(View contentLayout) {
        // runs inside the super constructor, before the field is set: the activity is the context
        UserBasicInformationActivity activity = (UserBasicInformationActivity) context;
        contentLayout.findViewById(R.id.ppw_three_one).setOnClickListener(activity.clickListener);
        contentLayout.findViewById(R.id.ppw_three_two).setOnClickListener(activity.clickListener);
        contentLayout.findViewById(R.id.ppw_three_three).setOnClickListener(activity.clickListener);

        ((TextView) contentLayout.findViewById(R.id.ppw_three_text_one)).setText(activity.getText(R.string.user_basic_head_ppw_take_picture));
        ((TextView) contentLayout.findViewById(R.id.ppw_three_text_two)).setText(activity.getText(R.string.user_basic_head_ppw_choice));
        ((TextView) contentLayout.findViewById(R.id.ppw_three_text_three)).setText(activity.getText(R.string.user_basic_head_ppw_cancel));
    }

    @Override
    protected int getAnimationStyle() {
        // The same animation resource is returned by HeadPopupWindow, SexPopupWindow and
        // MainPagePopupWindow.
        return R.style.AnimationPopup;
    }
}

/*
 * Three-option popup for the user main page, with capture, album and cancel labels. All three
 * options share one MainPagePopupClickListener built around this popup. Each label takes its text,
 * pixel size and color from the main page's resources.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.view.PopupMenu;

class MainPagePopupWindow extends PopupMenu {
    final UserMainPageActivity activity;

    MainPagePopupWindow(UserMainPageActivity activity, Context context, int w, int h) {
        super(context, w, h);
        this.activity = activity;
    }

    @Override
    protected void onContentInflated(View contentLayout) {
        // runs inside the super constructor, before the field is set: the activity is the context
        UserMainPageActivity activity = (UserMainPageActivity) context;
        MainPagePopupClickListener listener = new MainPagePopupClickListener(this);
        contentLayout.findViewById(R.id.ppw_three_one).setOnClickListener(listener);
        contentLayout.findViewById(R.id.ppw_three_two).setOnClickListener(listener);
        contentLayout.findViewById(R.id.ppw_three_three).setOnClickListener(listener);

        TextView option0Text = (TextView) contentLayout.findViewById(R.id.ppw_three_text_one);
        option0Text.setText(activity.getText(R.string.user_main_ppw_capture));
        // getDimensionPixelSize already returns whole pixels, so the size is applied with
        // COMPLEX_UNIT_PX to avoid scaling it a second time; a 16 dp dimension at density 2.0
        // arrives as 32 and is drawn at 32 px.
        option0Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.user_main_ppw_menu_text_size));
        option0Text.setTextColor(activity.getResources().getColor(R.color.user_main_ppw_menu_text_color));
        TextView option1Text = (TextView) contentLayout.findViewById(R.id.ppw_three_text_two);
        option1Text.setText(activity.getText(R.string.user_main_ppw_album));
        option1Text.setTextColor(activity.getResources().getColor(R.color.user_main_ppw_menu_text_color));
        option1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getResources().getDimensionPixelSize(R.dimen.user_main_ppw_menu_text_size));
        TextView option2Text = (TextView) contentLayout.findViewById(R.id.ppw_three_text_three);
        option2Text.setText(activity.getText(R.string.user_main_ppw_cancel));
        option2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getResources().getDimensionPixelSize(R.dimen.user_main_ppw_menu_text_size));
        // The cancel label uses user_main_ppw_text_color, while the first two labels use
        // user_main_ppw_menu_text_color.
        option2Text.setTextColor(activity.getResources().getColor(R.color.user_main_ppw_text_color));
    }

    @Override
    protected int getAnimationStyle() {
        // The same entry and exit animation as the other popups in this package.
        return R.style.AnimationPopup;
    }
}

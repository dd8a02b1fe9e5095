package com.netease.snailread.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.view.PopupMenu;

/**
 * The user page's "more" menu: share the page, or cancel. The content is inflated inside
 * PopupMenu's constructor, so it reads the context, not the activity field.
 */
class MoreMenuPopupWindow extends PopupMenu {
    final UserMainPageActivity activity;

    MoreMenuPopupWindow(UserMainPageActivity activity, Context context, int contentLayoutId, int gravity) {
        super(context, contentLayoutId, gravity);
        this.activity = activity;
    }

    @Override
    protected void onContentInflated(View contentView) {
        contentView.findViewById(R.id.ppw_three_one).setVisibility(View.GONE);
        contentView.findViewById(R.id.ppw_three_two).setOnClickListener(this);
        contentView.findViewById(R.id.ppw_three_three).setOnClickListener(this);
        ((TextView) contentView.findViewById(R.id.ppw_three_text_two)).setText(context.getText(R.string.user_main_ppw_share));
        ((TextView) contentView.findViewById(R.id.ppw_three_text_three)).setText(context.getText(R.string.user_main_ppw_cancel));
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.ppw_three_two) {
            activity.showShareMenu();
        }
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.AnimationPopup;
    }
}

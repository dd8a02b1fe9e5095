package com.netease.snailread.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.view.PopupMenu;

/**
 * The three-item picture menu of the recommendation editor: take a photo, choose pictures, cancel.
 */
class ImageMenuBuilder extends PopupMenu {
    final EditRecommendActivity activity;

    ImageMenuBuilder(EditRecommendActivity activity, Context context, int layoutId, int gravity) {
        super(context, layoutId, gravity);
        this.activity = activity;
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.AnimationPopup;
    }

    @Override
    protected void onContentInflated(View contentView) {
        // runs inside the super constructor, before the field is set: the activity is the context
        EditRecommendActivity activity = (EditRecommendActivity) context;
        contentView.findViewById(R.id.ppw_three_one).setOnClickListener(activity.addMenuClickListener);
        contentView.findViewById(R.id.ppw_three_two).setOnClickListener(activity.addMenuClickListener);
        contentView.findViewById(R.id.ppw_three_three).setOnClickListener(activity.addMenuClickListener);
        ((TextView) contentView.findViewById(R.id.ppw_three_text_one)).setText(activity.getText(R.string.activity_booklist_edit_ppw_take_picture));
        ((TextView) contentView.findViewById(R.id.ppw_three_text_two)).setText(activity.getText(R.string.activity_booklist_edit_ppw_choice));
        ((TextView) contentView.findViewById(R.id.ppw_three_text_three)).setText(activity.getText(R.string.activity_booklist_edit_ppw_cancel));
    }
}

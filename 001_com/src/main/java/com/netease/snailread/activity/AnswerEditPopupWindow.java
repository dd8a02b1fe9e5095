/*
 * Builds the three-row photo popup for AnswerEditActivity: once PopupMenu inflates the content
 * view, each row gets the activity's shared click listener and a label from string resources. The
 * inflation hook casts context to the activity instead of reading the activity field, so the
 * popup's context must be that same AnswerEditActivity.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.view.PopupMenu;

class AnswerEditPopupWindow extends PopupMenu {
    AnswerEditPopupWindow(AnswerEditActivity activity, Context context, int width, int height) {
        super(context, width, height);
        this.activity = activity;
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.AnimationPopup;
    }

    @Override
    protected void onContentInflated(View contentView) {
        // runs inside the super constructor, before the field is set: the activity is the context
        AnswerEditActivity activity = (AnswerEditActivity) context;
        // All three rows share activity.clickListener, so that listener has to tell them apart by
        // view id.
        contentView.findViewById(R.id.ppw_three_one).setOnClickListener(activity.clickListener);
        contentView.findViewById(R.id.ppw_three_two).setOnClickListener(activity.clickListener);
        contentView.findViewById(R.id.ppw_three_three).setOnClickListener(activity.clickListener);

        TextView takePhoto = (TextView) contentView.findViewById(R.id.ppw_three_text_one);
        takePhoto.setText(activity.getText(R.string.activity_booklist_edit_ppw_take_picture));

        TextView selectPhoto = (TextView) contentView.findViewById(R.id.ppw_three_text_two);
        selectPhoto.setText(activity.getText(R.string.activity_booklist_edit_ppw_choice));

        TextView cancel = (TextView) contentView.findViewById(R.id.ppw_three_text_three);
        cancel.setText(activity.getText(R.string.activity_booklist_edit_ppw_cancel));
    }

    /**
     * Set by the constructor; onContentInflated reads context instead of this field.
     */
    final AnswerEditActivity activity;
}
